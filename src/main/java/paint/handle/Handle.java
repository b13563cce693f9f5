/*
 * A circle whose drags move its owner, with the scene size as the limit; the owner's canMove
 * decides whether each step is allowed.
 */
package paint.handle;

import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import paint.text.DraggableObject;

/**
 * A small node at the anchor; dragging it moves its owner through canMove/move.
 */
public final class Handle extends Circle {

    private double lastX;
    private double lastY;

    public Handle(final DraggableObject owner, final Color color, final double x, final double y) {
        super(x, y, 6, color);
        setStroke(Color.GRAY);
        setOnMousePressed(event -> {
            lastX = event.getSceneX();
            lastY = event.getSceneY();
            event.consume();
        });
        setOnMouseDragged(event -> {
            // Distances are truncated to whole pixels: from lastX 10, a drag to 15.7 moves by 5
            // and lastX becomes 15, so the 0.7 counts toward the next step.
            int distanceX = (int) (event.getSceneX() - lastX);
            int distanceY = (int) (event.getSceneY() - lastY);
            int limitWidth = (int) getScene().getWidth();
            int limitHeight = (int) getScene().getHeight();
            if (owner.canMove(distanceX, distanceY, limitWidth, limitHeight, false)) {
                owner.move(distanceX, distanceY, limitWidth, limitHeight, false);
                // lastX and lastY advance only when a step is accepted, so a refused step is
                // measured again from the last accepted point.
                lastX += distanceX;
                lastY += distanceY;
            }
            event.consume();
        });
    }
}
