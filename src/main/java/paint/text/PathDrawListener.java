/*
 * Paints a text element's outline on its canvas in step with a path animation's clock, adding one
 * command from the element's dots for each perT milliseconds that have passed. It tracks how many
 * commands are already on the path and, on each tick, appends only the new ones before stroking
 * the whole path again.
 */
package paint.text;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.canvas.GraphicsContext;
import javafx.util.Duration;
import paint.model.Dot;

final class PathDrawListener implements ChangeListener<Duration> {
    private DraggableText text;
    private GraphicsContext gc;
    private double perT;

    private int drawnIndex;
    PathDrawListener(final DraggableText text, final GraphicsContext gc, final double perT)
    {
        this.text = text;
        this.gc = gc;
        this.perT = perT;
        this.drawnIndex = 0;
    }
    @Override
    public final void changed(final ObservableValue<? extends Duration> observable, final Duration oldValue,
                             final Duration newValue) {
        // The first tick after time zero only starts a new path.
        if (oldValue == Duration.ZERO) {
            gc.beginPath();
            return;
        }
        // Example: perT of 50 and 175 ms elapsed give index 3, so commands 0 to 2 are added if
        // none were yet.
        int nowIndex = (int)(newValue.toMillis()/perT);
        if (nowIndex != drawnIndex) {
            gc.setFill(text.getFillPaint());
            // The canvas is cleared and the whole path, which the context keeps between ticks, is
            // stroked again.
            gc.clearRect(0, 0, text.canvas.getWidth(), text.canvas.getHeight());
            for (int i = drawnIndex; i < nowIndex; i++) {
                Dot dot = text.dots.get(i);
                int type = dot.getType();
                double[] p = dot.getPoints();
                if (type == 0) {
                    gc.moveTo(p[0], p[1]);
                } else if (type == 1) {
                    gc.lineTo(p[0], p[1]);
                } else if (type == 2) {
                    gc.quadraticCurveTo(p[0], p[1], p[2], p[3]);
                } else if (type == 3) {
                    gc.bezierCurveTo(p[0], p[1], p[2], p[3], p[4], p[5]);
                } else if (type == 4) {
                    gc.closePath();
                }
            }
            gc.stroke();
            drawnIndex = nowIndex;
        }
    }
}
