/*
 * Test helpers that start the JavaFX platform once, run code on its thread and wait for the
 * result, play animations to the end, and build mouse events and ready-made texts.
 */
package paint;

import paint.controller.Controller;
import paint.text.DraggableText;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.animation.Animation;
import javafx.animation.ParallelTransition;
import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventType;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

/**
 * Runs test code on the JavaFX thread of a headless platform, with a window for the toasts.
 */
public final class Fx {

    static {
        // Runs once per JVM, when the class first loads, because Platform.startup may be called
        // only once.
        Platform.startup(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new Group()));
            stage.show();
        });
        // Keeps the platform running after the last window closes, so later tests can still use
        // it.
        Platform.setImplicitExit(false);
    }

    public static <T> T call(final Callable<T> code) throws Exception {
        FutureTask<T> task = new FutureTask<>(code);
        Platform.runLater(task);
        // Waits up to 10 s; an exception thrown by the code comes back wrapped in an
        // ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    public static boolean waitFor(final Callable<Boolean> condition) throws Exception {
        // Checks up to 100 times, 50 ms apart (about 5 s in all), and returns false on timeout
        // instead of throwing.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) if (call(condition)) return true;
        return false;
    }

    public static void play(final List<Animation> animations) throws Exception {
        ParallelTransition all = new ParallelTransition(animations.toArray(new Animation[0]));
        call(() -> {
            all.play();
            return all;
        });
        // The waitFor result is not checked, so play returns after about 5 s even if the
        // animations are still running.
        waitFor(() -> all.getStatus() == Animation.Status.STOPPED);
    }

    public static MouseEvent mouse(final EventType<MouseEvent> type, final double x, final double y, final int clicks) {
        // Scene and screen coordinates both equal (x, y), the primary button is down and no
        // modifier is held.
        return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, clicks,
                false, false, false, false, true, false, false, false, false, true, null);
    }

    /** A text at (10, 20), placed and edited as with the Text tool. */
    public static DraggableText text(final String txt) {
        DraggableText text = new DraggableText(new Controller(), new SimpleDoubleProperty(10), new SimpleDoubleProperty(20));
        text.applyStyle(Color.BLUE, 5, false);
        ((TextField) text.getChildren().get(4)).setText(txt);
        return text;
    }
}
