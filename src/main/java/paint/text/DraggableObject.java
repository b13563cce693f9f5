/*
 * Holds what every draggable element shares: its style, layout position and handle, the hidden
 * canvas and pen used for tracing, and the link to the Controller. Subclasses supply the node, hit
 * testing, moves and animations. Controller calls toDto and createAnimations for keyframes, and
 * Handle calls canMove, then move, while dragging. fillDto and loadDto turn the shared state into
 * a DTO and back, and the build helpers turn the difference between two DTOs into path and
 * rotation animations.
 */
package paint.text;

import com.cloudease.animation.paint.dto.DraggableObjectDto;
import com.cloudease.animation.paint.dto.XYDto;
import paint.common.ElementType;
import paint.controller.Controller;
import paint.handle.Anchor;
import paint.handle.Handle;

import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PathTransition;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.util.Duration;
import javafx.util.Pair;

/**
 * Base of the draggable elements: a Group with their nodes, the handle and the trace's canvas and pen.
 */
public abstract class DraggableObject extends Group {

    protected Controller controller;
    protected Handle handle;
    protected DraggableObject owner;
    /**
     * Controller sets this so that only the selected element shows its handle.
     */
    protected final BooleanProperty handleVisible = new SimpleBooleanProperty(false);
    protected final DoubleProperty panelX = new SimpleDoubleProperty();
    protected final DoubleProperty panelY = new SimpleDoubleProperty();
    protected final ResourceBundle messages = ResourceBundle.getBundle("paint.messages");
    protected final Canvas canvas = new Canvas();
    protected final Node pathNode = new Circle(4, Color.RED);

    /**
     * Set only by applyStyle, and fillDto reads it, so applyStyle must run before toDto.
     */
    private Paint fillPaint;
    private double width;

    protected DraggableObject() {
        canvas.setVisible(false);
        pathNode.setVisible(false);
        // Canvas and pen are added first and stay hidden until a trace shows them.
        super.getChildren().addAll(canvas, pathNode);
    }

    public final BooleanProperty handleVisibleProperty() {
        return handleVisible;
    }

    public final Paint getFillPaint() {
        return fillPaint;
    }

    protected void updateHandlers() {
        // Once bound, the handle's centre can't be set directly and moves only with panelX and
        // panelY; handle must exist before this runs.
        handle.centerXProperty().bind(panelX);
        handle.centerYProperty().bind(panelY);
    }

    /** Selects this element when the click hits it, and tells whether it did. */
    public boolean handleClick(MouseEvent e, Point2D relativePoint) {
        if (!isSelectable() || hitTest(e.getSceneX(), e.getSceneY()) == null) return false;
        controller.select(this.getId(), ElementType.TEXT);
        return true;
    }

    public void applyStyle(Paint paint, double lineWidth, boolean serialized) {
        this.fillPaint = paint;
        this.width = lineWidth;
    }

    /** Plays the trace; without dots, createAnimation fetches them first. */
    public final void scribe(final Duration time) {
        Animation animation = createAnimation(time);
        // A null animation means there is nothing to play yet, as while the dots are still being
        // fetched.
        if (animation != null) animation.play();
    }

    protected final void fillDto(final DraggableObjectDto dto) {
        dto.setId(this.getId());
        dto.setPanelX(this.getLayoutX());
        dto.setPanelY(this.getLayoutY());
        dto.setPaint(fillPaint.toString());
        dto.setWidth(width);
        dto.setRotate(getNode().getRotate());
    }

    protected final void loadDto(final DraggableObjectDto dto) {
        this.setId(dto.getId());
        // Paint.valueOf reverses the toString that fillDto stored.
        applyStyle(Paint.valueOf(dto.getPaint()), dto.getWidth(), false);
        getNode().setRotate(dto.getRotate());
        // applyDto runs last, so an override already sees the id, style and rotation in place.
        applyDto(dto);
    }

    /** Sets the layout only: style and rotation are not in a bare DTO. */
    protected void applyDto(final DraggableObjectDto objectDto) {
        this.setLayoutX(objectDto.getPanelX());
        this.setLayoutY(objectDto.getPanelY());
    }

    protected final PathTransition buildPathTransition(final DraggableObjectDto preDod, final DraggableObjectDto dod,
                                                       final Duration time, final int cycleCount) {
        // A missing or empty path means no path animation, and the caller gets null.
        if (dod.getPath() == null || dod.getPath().isEmpty()) return null;
        Path path = new Path();
        // The first point opens the path with MoveTo, and each later point adds a LineTo.
        for (XYDto point : dod.getPath()) path.getElements().add(path.getElements().isEmpty()
                ? new MoveTo(point.getX(), point.getY()) : new LineTo(point.getX(), point.getY()));
        // The duration is per cycle: 1 s over 3 cycles makes each cycle 333 ms, 1 s in all.
        PathTransition pathTransition = new PathTransition(keyFrameTime(time, cycleCount), path, getNode());
        pathTransition.setCycleCount(cycleCount(cycleCount));
        // When the move ends, the subclass's onPathMove is called with PATH_MOVE so it can react
        // to the end of the move.
        pathTransition.setOnFinished(event -> onPathMove(null, ElementType.PATH_MOVE));
        return pathTransition;
    }

    protected final Timeline buildRotation(final DraggableObjectDto dod, final Duration time, final int cycleCount) {
        // Returns null when the rotation already matches, so an unchanged keyframe adds no
        // timeline.
        if (getNode().getRotate() == dod.getRotate()) return null;
        Timeline timeline = new Timeline(new KeyFrame(keyFrameTime(time, cycleCount),
                new KeyValue(getNode().rotateProperty(), dod.getRotate())));
        timeline.setCycleCount(cycleCount(cycleCount));
        return timeline;
    }

    protected final Duration keyFrameTime(final Duration time, final int cycleCount) {
        return time.divide(cycleCount(cycleCount));
    }

    protected final int cycleCount(final int cycleCount) {
        // Zero or negative counts become one, so cycleCount 0 plays once over the full time.
        return Math.max(1, cycleCount);
    }

    /** @return the anchor when (xa, ya) lies in the node's bounds, else null */
    protected final XYDto hitTestBounds(final Point2D absAnchor, final double xa, final double ya) {
        // Tests the node's scene bounds, so xa and ya must be scene coordinates; a hit returns the
        // anchor, not the hit point.
        if (!getNode().localToScene(getNode().getBoundsInLocal()).contains(xa, ya)) return null;
        return new XYDto(absAnchor.getX(), absAnchor.getY());
    }

    protected final void finishScribe() {
        // Restores the view after a trace: canvas and pen are hidden and the node is shown again.
        canvas.setVisible(false);
        pathNode.setVisible(false);
        getNode().setVisible(true);
    }

    public abstract Anchor getAnchor(String anchorId);

    public abstract void setAnchor(String anchorId, Anchor anchor);

    public abstract void updateStyle(Paint paint, double width, boolean serialized);

    public abstract Node getNode();

    public abstract DraggableObjectDto toDto();

    public abstract List<Animation> createAnimations(DraggableObjectDto preDod, DraggableObjectDto dod, Duration time, int cycleCount);

    public abstract void move(int distanceX, int distanceY, int limitWidth, int limitHeight, boolean composite);

    /**
     * Handle asks this before each move and skips the move when it returns false.
     */
    public abstract boolean canMove(int distanceX, int distanceY, int limitWidth, int limitHeight, boolean composite);

    abstract Pair<XYDto, Anchor> hitTest(double xa, double ya);

    protected abstract void onPathMove(Group group, ElementType type);

    protected abstract Pair<Pair<List<KeyValue>, List<Transition>>, Pair<PathTransition, Timeline>> buildAnimationParts(
            DraggableObjectDto preDod, DraggableObjectDto dod, Duration time, int cycleCount);

    protected abstract void updateControls();

    protected abstract boolean isSelectable();

    protected abstract Animation createAnimation(Duration time);
}
