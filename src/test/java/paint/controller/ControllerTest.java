/*
 * Drives the Controller through its toolbar as a user would: place a text, record two keyframes
 * around a move, play, and check where the text ends.
 */
package paint.controller;

import com.cloudease.animation.paint.dto.DraggableTextDto;
import org.junit.jupiter.api.Test;
import paint.Fx;
import paint.PaintApplication;
import paint.text.DraggableObject;

import java.util.List;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ControllerTest {

    @Test
    void placeKeyMoveKeyPlayEndsAtTheSecondKeyframe() throws Exception {
        // The application is built and started on the JavaFX thread, and its scene root is taken
        // as the Controller.
        Controller controller = Fx.call(() -> {
            PaintApplication application = new PaintApplication();
            application.init();
            Stage stage = new Stage();
            application.start(stage);
            return (Controller) stage.getScene().getRoot();
        });
        Pane board = (Pane) controller.getCenter();
        DraggableTextDto second = Fx.call(() -> {
            press(controller, "Text");
            board.fireEvent(Fx.mouse(MouseEvent.MOUSE_CLICKED, 100, 200, 1));
            press(controller, "Key");
            // Child 0 is motionPath, so the placed text is child 1.
            DraggableObject text = (DraggableObject) board.getChildren().get(1);
            text.move(50, 30, 1000, 700, false);
            press(controller, "Key");
            // Play clears the board, rebuilds the text at the first keyframe, then animates it to
            // the second over 1 s.
            press(controller, "Play");
            return (DraggableTextDto) text.toDto();
        });
        // 1.5 s gives the 1 s step time to finish.
        Thread.sleep(1500);
        DraggableTextDto played = Fx.call(() -> (DraggableTextDto) ((DraggableObject) board.getChildren().get(1)).toDto());
        // Placed at x 100 and moved by 50, the text should end at startX 150.
        assertEquals(List.of(150.0, second.getStartY()), List.of(played.getStartX(), played.getStartY()));
    }

    private static void press(final Controller controller, final String name) {
        ((ToolBar) controller.getTop()).getItems().stream().filter(ButtonBase.class::isInstance).map(ButtonBase.class::cast)
                .filter(button -> button.getText().equals(name)).findFirst().orElseThrow().fire();
    }
}
