/*
 * Builds the editor screen and drives keyframe playback. The toolbar controls act on the selected
 * element, and board mouse events place texts, select elements and draw a motion path. Key
 * snapshots every element's DTO into keyframes and attaches the drawn path to its owner. Play
 * clears the board and replays the keyframes in turn, each step starting from the state the last
 * one left. selected and pathOwner are shared by all handlers and reset by Play.
 */
package paint.controller;

import com.cloudease.animation.paint.dto.DraggableObjectDto;
import com.cloudease.animation.paint.dto.DraggableTextDto;
import com.cloudease.animation.paint.dto.XYDto;
import paint.common.ElementType;
import paint.text.DraggableObject;
import paint.text.DraggableText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.animation.ParallelTransition;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Spinner;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polyline;
import javafx.util.Duration;

/**
 * The "home" view: the toolbar over the board and its elements, with their keyframes.
 */
public final class Controller extends BorderPane {

    private final Pane board = new Pane();
    private final ToggleButton textTool = new ToggleButton("Text");
    private final ToggleButton pathTool = new ToggleButton("Path");
    private final ColorPicker colorPicker = new ColorPicker(Color.BLUE);
    private final Spinner<Double> widthSpinner = new Spinner<>(1.0, 50.0, 5.0);
    private final Spinner<Double> rotateSpinner = new Spinner<>(-360.0, 360.0, 0.0, 15.0);
    private final Polyline motionPath = new Polyline();     //drawn with the Path tool for pathOwner
    /**
     * One map per Key press, keyed by element id in board order; index 0 is the starting state for
     * playback.
     */
    private final List<Map<String, DraggableObjectDto>> keyframes = new ArrayList<>();

    /**
     * Set by select; style, rotation, trace and the Path tool all act on it and do nothing while
     * it is null.
     */
    private DraggableObject selected;
    /**
     * Fixed when a Path-tool drag starts, so a later change of selection doesn't hand the path to
     * another element.
     */
    private DraggableObject pathOwner;

    public Controller() {
        // Grouping makes the two tools exclusive; no field is needed because the buttons keep a
        // reference to their group.
        new ToggleGroup().getToggles().addAll(textTool, pathTool);
        Button key = new Button("Key");
        key.setOnAction(event -> recordKeyframe());
        Button play = new Button("Play");
        play.setOnAction(event -> play());
        Button trace = new Button("Trace");
        trace.setOnAction(event -> {
            if (selected != null) selected.scribe(Duration.seconds(3));
        });
        colorPicker.setOnAction(event -> styleSelected());
        widthSpinner.valueProperty().addListener((observable, oldValue, newValue) -> styleSelected());
        // Rotation goes straight to the node, not through applyStyle, and toDto reads it back from
        // getNode().getRotate().
        rotateSpinner.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (selected != null) selected.getNode().setRotate(newValue);
        });
        setTop(new ToolBar(textTool, pathTool, colorPicker, widthSpinner, rotateSpinner, key, play, trace));

        motionPath.setStroke(Color.GRAY);
        board.getChildren().add(motionPath);
        board.setOnMouseClicked(this::click);
        board.setOnMousePressed(event -> {
            if (pathTool.isSelected() && selected != null) {
                // Each press starts a fresh path, so only the last drag before Key is recorded.
                pathOwner = selected;
                motionPath.getPoints().clear();
            }
        });
        board.setOnMouseDragged(event -> {
            // Points are appended as x, y pairs, which recordKeyframe reads back two at a time.
            if (pathTool.isSelected() && selected != null) motionPath.getPoints().addAll(event.getX(), event.getY());
        });
        setCenter(board);
    }

    /**
     * Shows the handle of that element and hides the others'.
     */
    public void select(final String id, final ElementType type) {
        for (DraggableObject element : elements()) {
            // Only the element with a matching id shows its handle; if none matches, all are
            // hidden and selected keeps its old value.
            element.handleVisibleProperty().set(element.getId().equals(id));
            if (element.getId().equals(id)) selected = element;
        }
    }

    /**
     * Hands the click to each element; one that hits none places a text while the Text tool is on.
     */
    private void click(final MouseEvent event) {
        boolean hit = false;
        // |= evaluates every element instead of stopping at the first hit, so each one sees the
        // click and the last element hit ends up selected.
        for (DraggableObject element : elements()) hit |= element.handleClick(event, new Point2D(event.getX(), event.getY()));
        if (hit || !textTool.isSelected()) return;
        // The tool turns itself off, so each text needs its own press of Text.
        textTool.setSelected(false);
        DraggableText text = new DraggableText(this, new SimpleDoubleProperty(event.getX()), new SimpleDoubleProperty(event.getY()));
        text.applyStyle(colorPicker.getValue(), widthSpinner.getValue(), false);
        board.getChildren().add(text);
        select(text.getId(), ElementType.TEXT);
    }

    private void styleSelected() {
        if (selected != null) selected.applyStyle(colorPicker.getValue(), widthSpinner.getValue(), false);
    }

    /**
     * Records every element as the next keyframe; the drawn path is how its owner reaches it.
     */
    private void recordKeyframe() {
        // LinkedHashMap keeps board order, so playback rebuilds elements in the order they were
        // placed.
        Map<String, DraggableObjectDto> keyframe = new LinkedHashMap<>();
        for (DraggableObject element : elements()) keyframe.put(element.getId(), element.toDto());
        if (pathOwner != null) {
            List<XYDto> path = new ArrayList<>();
            List<Double> points = motionPath.getPoints();
            // Flat points become pairs: [10, 20, 30, 40] gives (10, 20), then (30, 40).
            for (int i = 0; i < points.size(); i += 2) path.add(new XYDto(points.get(i), points.get(i + 1)));
            keyframe.get(pathOwner.getId()).setPath(path);
        }
        // Clearing here ties a path to exactly one keyframe; the next one has none unless a new
        // path is drawn.
        pathOwner = null;
        motionPath.getPoints().clear();
        keyframes.add(keyframe);
    }

    private void play() {
        if (keyframes.isEmpty()) return;
        selected = null;
        pathOwner = null;
        motionPath.getPoints().clear();
        // Leaves only motionPath on the board, so the first keyframe rebuilds every element from
        // its DTO.
        board.getChildren().setAll(motionPath);
        playKeyframe(0);
    }

    /**
     * Reaches keyframe index, building the elements that the board lacks. Each step is built when the
     * one before has finished, since createAnimations compares with the present state.
     */
    private void playKeyframe(final int index) {
        if (index == keyframes.size()) return;
        ParallelTransition step = new ParallelTransition();
        for (DraggableObjectDto dto : keyframes.get(index).values()) {
            DraggableObject element = elements().stream().filter(e -> e.getId().equals(dto.getId())).findFirst().orElse(null);
            // An element missing from the board is built at this keyframe's state without
            // animating. At index 0 every element is missing, so index - 1 is never read there.
            if (element == null) board.getChildren().add(DraggableText.fromDto(this, (DraggableTextDto) dto));
            else step.getChildren().addAll(element.createAnimations(keyframes.get(index - 1).get(dto.getId()), dto, Duration.seconds(1), 1));
        }
        step.setOnFinished(event -> playKeyframe(index + 1));
        step.play();
    }

    private List<DraggableObject> elements() {
        return board.getChildren().stream().filter(DraggableObject.class::isInstance)
                .map(DraggableObject.class::cast).collect(Collectors.toList());
    }
}
