/*
 * Tests a text's editing, dragging, styling, DTO round trip, keyframe animations and traced
 * outline. Most steps run on the JavaFX thread through Fx; the trace test starts a dots server on
 * a free port and points paint.server at it.
 */
package paint.text;

import com.cloudease.animation.paint.dto.DraggableObjectDto;
import com.cloudease.animation.paint.dto.DraggableTextDto;
import com.cloudease.animation.paint.dto.XYDto;
import dots.DotsServer;
import org.junit.jupiter.api.Test;
import paint.Fx;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.IntStream;

import javafx.animation.Animation;
import javafx.animation.PathTransition;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.PixelReader;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

import static org.junit.jupiter.api.Assertions.*;

class DraggableTextTest {

    @Test
    void doubleClickShowsTheEditorAndEnterHidesItWithTheTypedText() throws Exception {
        assertEquals(List.of(true, false, "Hello"), Fx.call(() -> {
            DraggableText text = Fx.text("A");
            TextField editor = (TextField) text.getChildren().get(4);
            // A click count of 2 is what opens the editor.
            text.getNode().fireEvent(Fx.mouse(MouseEvent.MOUSE_CLICKED, 10, 20, 2));
            boolean shown = editor.isVisible();
            editor.setText("Hello");
            editor.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return List.of(shown, editor.isVisible(), ((Text) text.getNode()).getText());
        }));
    }

    @Test
    void draggingTheHandleMovesTextAndHandleButNotBelowZero() throws Exception {
        assertEquals(List.of(15.0, 27.0, 15.0, 27.0), Fx.call(() -> {
            DraggableText text = Fx.text("A");
            // The scene supplies the 800 × 600 limits that the handle reads while dragging.
            new Scene(new Group(text), 800, 600);
            text.handle.fireEvent(Fx.mouse(MouseEvent.MOUSE_PRESSED, 10, 20, 1));
            text.handle.fireEvent(Fx.mouse(MouseEvent.MOUSE_DRAGGED, 15, 27, 1));
            // This step asks for -20 in x, which would put the text at -5; the expected values
            // keep it at (15, 27), with the handle still on the text's position.
            text.handle.fireEvent(Fx.mouse(MouseEvent.MOUSE_DRAGGED, -5, 27, 1));
            Text node = (Text) text.getNode();
            return List.of(node.getX(), node.getY(), text.handle.getCenterX(), text.handle.getCenterY());
        }));
    }

    @Test
    void styleOutlivesTheFontListenerAndFromDtoRestoresWhatToDtoRecorded() throws Exception {
        DraggableText text = Fx.call(() -> Fx.text("A"));
        Text original = (Text) text.getNode();
        text.applyStyle(Color.RED, 6, false);
        // The font is set to size 10 directly on the node, yet the assertion expects size 24 to
        // remain.
        original.setFont(Font.font(10));
        original.setRotate(45);
        DraggableTextDto dto = (DraggableTextDto) text.toDto();
        DraggableText copy = Fx.call(() -> DraggableText.fromDto(text.controller, dto));
        // The copy starts at the recorded (10, 20), so moving it by 5 and 5 puts it at (15, 25).
        copy.move(5, 5, 800, 600, false);
        Text node = (Text) copy.getNode();
        assertEquals(List.of(24.0, text.getId(), 10.0, 15.0, 25.0, "A", Color.RED, 24.0, 45.0),
                List.of(original.getFont().getSize(), copy.getId(), dto.getStartX(), node.getX(), node.getY(),
                        node.getText(), node.getFill(), node.getFont().getSize(), node.getRotate()));
    }

    @Test
    void createAnimationsReachTheNextKeyframe() throws Exception {
        DraggableText text = Fx.call(() -> Fx.text("A"));
        Text node = (Text) text.getNode();
        DraggableTextDto next = new DraggableTextDto(50, 60, "B");
        next.setPaint(Color.RED.toString());
        next.setWidth(6);
        // First step: position, string and colour change with no path or rotation, and the font
        // size is expected to stay 24.
        Fx.play(text.createAnimations(text.toDto(), next, Duration.millis(100), 1));
        assertEquals(List.of(50.0, 60.0, "B", Color.RED, 24.0),
                List.of(node.getX(), node.getY(), node.getText(), node.getFill(), node.getFont().getSize()));

        DraggableObjectDto moved = text.toDto();
        moved.setPath(List.of(new XYDto(100, 100), new XYDto(200, 150)));
        Fx.play(text.createAnimations(text.toDto(), moved, Duration.millis(100), 1));
        // After the path move, translateX is expected back at 0, with the node centred on the last
        // path point (200, 150).
        assertEquals(List.of(0.0, 200.0, 150.0), List.of(node.getTranslateX(),
                Math.rint(node.getBoundsInParent().getCenterX()), Math.rint(node.getBoundsInParent().getCenterY())));

        DraggableObjectDto turned = text.toDto();
        turned.setRotate(90);
        Fx.play(text.createAnimations(text.toDto(), turned, Duration.millis(100), 1));
        assertEquals(90, node.getRotate());
    }

    @Test
    void traceFetchesTheDotsThenDrawsTheOutlineOrShowsTheFailure() throws Exception {
        // Binding port 0 gets a free port from the system, and the socket closes before the server
        // takes that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("paint.server", "http://localhost:" + socket.getLocalPort());
        }
        DotsServer.main(new String[] {System.getProperty("paint.server").split(":")[2]});
        DraggableText text = Fx.call(() -> Fx.text("Hi"));
        // The first call has no dots yet, so it starts the fetch and returns null.
        assertNull(Fx.call(() -> text.createAnimation(Duration.seconds(1))));
        assertTrue(Fx.waitFor(() -> !text.dots.isEmpty()));
        assertTrue(Fx.call(() -> {
            Animation trace = text.createAnimation(Duration.seconds(1));
            trace.jumpTo(Duration.millis(1));
            trace.jumpTo(Duration.seconds(1));
            PixelReader canvas = text.canvas.snapshot(null, null).getPixelReader();
            // The path must be wider than 10, and some pixel in the canvas's top-left 30 × 30 must
            // differ from opaque white; i % 30 is x and i / 30 is y.
            return ((PathTransition) trace).getPath().getBoundsInLocal().getWidth() > 10
                    && IntStream.range(0, 900).anyMatch(i -> canvas.getArgb(i % 30, i / 30) != 0xffffffff);
        }));

        // A text of only spaces has no outline, so the failure shows as a toast.
        Fx.call(() -> Fx.text("   ").createAnimation(Duration.seconds(1)));
        assertToast("The text has no outline");
        // Port 1 gives no answer, which reaches the callback as a null response.
        System.setProperty("paint.server", "http://localhost:1");
        Fx.call(() -> Fx.text("Hi").createAnimation(Duration.seconds(1)));
        assertToast("No answer from the server");
    }

    private static void assertToast(final String message) throws Exception {
        // A toast counts as a Popup window whose first content is a Label carrying the message.
        assertTrue(Fx.waitFor(() -> Window.getWindows().stream().anyMatch(window -> window instanceof Popup
                && ((Label) ((Popup) window).getContent().get(0)).getText().equals(message))));
    }
}
