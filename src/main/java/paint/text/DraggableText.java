/*
 * Provides a text element on the drawing panel that can be dragged by a handle, edited in place,
 * restyled, animated between saved states, and stroked out as a drawn outline. The constructor
 * ties the text node, edit field and panel position to one shared x/y anchor, so every move or DTO
 * update acts only through that anchor. Styling always flows through applyStyle, which derives the
 * font size from the line width. createAnimation either builds a path animation from the stored
 * outline commands in dots, or, when there are none yet, fetches them remotely and returns no
 * animation.
 */
package paint.text;

import com.cloudease.animation.FontSizeTransition;
import com.cloudease.animation.paint.dto.DraggableObjectDto;
import com.cloudease.animation.paint.dto.DraggableTextDto;
import com.cloudease.animation.paint.dto.XYDto;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.Toast;
import com.gluonhq.connect.GluonObservableList;
import paint.common.ElementType;
import paint.controller.Controller;
import paint.handle.Anchor;
import paint.handle.Handle;
import paint.model.Dot;
import paint.model.RemoteService;
import paint.remote.ResponseStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.animation.Animation;
import javafx.animation.FillTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PathTransition;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.property.DoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.util.Duration;
import javafx.util.Pair;

/**
 * 可拖动的文字对象，由几个基本节点组成：
 *  1、textField : 仅用于编辑时候录入文字。
 *  2、textNode : 用于显示文字。 一般情况与textField共享文字。
 *  3、handle : 用于拖动文字。即，操作handle，textNode进行移动。
 */
public final class DraggableText extends DraggableObject {

    private final Text textNode;
    /**
     * Weight and posture are fixed, so only the colour and the line width vary between styles.
     */
    private final FontWeight fontWeight = FontWeight.BOLD;
    private final FontPosture fontPosture = FontPosture.REGULAR;

    /**
     * Anchor coordinates shared by the text node, the edit field and the panel position; changing
     * them moves all three.
     */
    private final DoubleProperty xProperty;
    private final DoubleProperty yProperty;

    private final TextField textField;      //文字编辑框

    private Paint paint = Color.BLUE;       //画笔颜色

    /**
     * The font size is always four times this value, so the default of 5 gives a 20-point font.
     */
    private double lineWidth = 5;           //线宽

    /**
     * Outline commands for the stroke animation, read in order; each Dot's type selects move (0),
     * line (1), quadratic (2), cubic (3) or close (4).
     */
    List<Dot> dots = new ArrayList<>();

    /**
     * @param pX 文字定位点的x属性，与textNode的x属性绑定.
     * @param pY 文字定位点的y属性，与textNode的y属性绑定.
     */
    public DraggableText(Controller controller, DoubleProperty pX, DoubleProperty pY) {
        this.controller = controller;

        this.xProperty = pX;
        this.yProperty = pY;

        // The handle starts on the anchor point and is shown only while handleVisible is true.
        handle = new Handle(this, Color.LIGHTYELLOW, xProperty.get(), yProperty.get());
        handle.visibleProperty().bind(this.handleVisible);

        this.textNode = new Text();
        textNode.setX(xProperty.get());
        textNode.setY(yProperty.get());
        this.textField = new TextField("");
        textField.setText(messages.getString("draggableText.text.defaultString"));
        // Binding the displayed text to the field shows typed characters at once; the text node
        // itself can no longer be set directly.
        this.textNode.textProperty().bind(textField.textProperty());

        //字体被更改时，按当前颜色与线宽重新设定字体
        textNode.fontProperty().addListener((observable, oldValue, newValue) -> {
            // Restyles whenever the new font's size is not four times the line width or it uses
            // the fixed family, so the size–width rule is restored after an outside font change.
            if(newValue.getSize()!=lineWidth*4 || newValue.getFamily().equals("Microsoft YaHei"))
                applyStyle(paint, lineWidth, false);
        });

        //编辑框位置跟随文字定位点的变化而变化
        xProperty.addListener((observable, oldValue, newValue) -> {
            // Only the field is moved by listeners; the text node and panel follow through the
            // bindings made further down.
            textField.setLayoutX(xProperty.get());
        });
        yProperty.addListener((observable, oldValue, newValue) -> {
            textField.setLayoutY(yProperty.get());
        });
        // Sets the first position by hand, because the listeners fire only on later changes.
        textField.setLayoutX(xProperty.get());
        textField.setLayoutY(yProperty.get());
        //Enter时确认录入结束
        textField.setOnKeyPressed(event -> {
            // Enter finishes editing: it hides the field, reselects this element as text and
            // reapplies the style for the new string.
            if (event.getCode().equals(KeyCode.ENTER)) {
                //更改自身被选状态
                textField.setVisible(false);
                controller.select(this.getId(), ElementType.TEXT);
                applyStyle(paint, lineWidth, false);
                event.consume();
            }
        });
        // The field stays hidden until a double click on the text opens it.
        textField.setVisible(false);

        //文字坐标与面板坐标都绑定到定位点
        textNode.xProperty().bind(xProperty);
        textNode.yProperty().bind(yProperty);
        panelX.bind(xProperty);
        panelY.bind(yProperty);

        super.getChildren().addAll(textNode, handle, textField);
        updateHandlers();
        owner = this;
        // A random UUID becomes the id that the controller uses to select this element.
        this.setId(UUID.randomUUID().toString());
    }

    @Override
    protected final void updateHandlers() {
        // The base handlers are kept; only a double-click editor on the text node is added.
        super.updateHandlers();
        //点击事件
        textNode.setOnMouseClicked(event -> {
            //双击文字使得编辑框浮现，允许用户输入用于显示在文字上的字符串
            if (event.getButton().equals(MouseButton.PRIMARY)
                    && event.getClickCount() == 2) {
                textField.setVisible(true);
                textField.requestFocus();
                textField.selectAll();
                // Restyles while the field opens so the shown text matches the current paint and
                // width.
                applyStyle(paint, lineWidth, false);
                event.consume();
            }
        });
    }

    @Override
    public final boolean handleClick(MouseEvent e, Point2D relativePoint) {
        // When the click did not hit this element and an edit is open, the edit ends as it does
        // with Enter.
        boolean isMe = super.handleClick(e, relativePoint);
        if (!isMe) {
            if (textField.isVisible()) {
                textField.setVisible(false);
                textNode.setVisible(true);
                controller.select(this.getId(), ElementType.TEXT);
                applyStyle(paint, lineWidth, false);
            }
        }
        return isMe;
    }

    /**
     * 应用指定的颜色与线宽，字号为线宽的4倍
     */
    @Override
    public final void applyStyle(Paint paint, double lineWidth, boolean serialized) {
        this.paint = paint;
        this.lineWidth = lineWidth;
        textNode.setFill(paint);
        // Example: a line width of 5 gives a 20-point bold font in the paint just stored.
        textNode.setFont(Font.font("Microsoft YaHei",fontWeight, fontPosture, lineWidth * 4));
        super.applyStyle(paint, lineWidth, serialized);
    }

    @Override
    public final Anchor getAnchor(final String anchorId) {
        // No anchor on DraggableText
        return null;
    }

    @Override
    public final void setAnchor(final String anchorId, final Anchor anchor) {
    }

    @Override
    public final void updateStyle(Paint paint, double width, boolean serialized) {
        // Style updates take the same path as applyStyle.
        applyStyle(paint, width, serialized);
    }

    @Override
    public final Node getNode()
    {
        return this.textNode;
    }

    @Override
    public final DraggableObjectDto toDto() {
        // The DTO keeps the current anchor point, the shown string and the outline list.
        DraggableTextDto objectDto = new DraggableTextDto(xProperty.get(), yProperty.get(), textNode.getText());
        objectDto.setDots(dots);
        this.fillDto(objectDto);
        return objectDto;
    }

    @Override
    public final List<Animation> createAnimations(final DraggableObjectDto preDod, final DraggableObjectDto dod, final Duration time, final int cycleCount) {
        List<Animation> tls = new ArrayList<>();
        // Only a text DTO can drive this element; any other type gives an empty list.
        if (!(dod instanceof DraggableTextDto)) return tls;
        Pair<Pair<List<KeyValue>, List<Transition>>, Pair<PathTransition, Timeline>> animationParts = buildAnimationParts(preDod, dod, time, cycleCount);
        List<KeyValue> kvs = animationParts.getKey().getKey();
        if (animationParts.getKey().getValue() != null) tls.addAll(animationParts.getKey().getValue());
        PathTransition pathTransition = animationParts.getValue().getKey();
        Timeline rotateTransition = animationParts.getValue().getValue();
        DraggableTextDto tdto = (DraggableTextDto) dod;
        List<KeyValue> poskvs = new ArrayList<>();
        // Anchor key values are built only when the target start point differs from the current
        // one.
        if(this.xProperty.get()!=tdto.getStartX()||this.yProperty.get()!=tdto.getStartY()){
            poskvs.add(new KeyValue(this.xProperty, tdto.getStartX()));
            poskvs.add(new KeyValue(this.yProperty, tdto.getStartY()));
        }
        // A path animation takes priority, then a rotation; the anchor moves by key values only
        // when neither exists.
        if (pathTransition == null) {
            if (rotateTransition != null) {
                tls.add(rotateTransition);
            } else {
                kvs.addAll(poskvs);
            }
        } else {
            tls.add(pathTransition);
        }
        if(kvs.size()>0){
            // At the end of the key frame the target style and string are applied, so the field
            // and the shown text match the DTO.
            Timeline timeline = new Timeline(new KeyFrame(keyFrameTime(time, cycleCount), evt -> {
                if(dod.getStroke() == 1) applyStyle(Paint.valueOf(dod.getPaint()), dod.getWidth(), false);
                else updateStyle(Paint.valueOf(dod.getPaint()), dod.getWidth(), false);
                textField.setText(tdto.getTxt());
            }, kvs.toArray(new KeyValue[0])));
            timeline.setCycleCount(cycleCount(cycleCount));
            tls.add(timeline);
        }
        // The font size is animated on its own, from the current size to four times the target
        // width, both truncated to int.
        if(textNode.getFont().getSize()!=dod.getWidth() * 4){
            FontSizeTransition trans = new FontSizeTransition("Microsoft YaHei", fontWeight, fontPosture, textNode,
                    (int) textNode.getFont().getSize(), (int) (dod.getWidth() * 4), time);
            tls.add(trans);
        }

        return tls;
    }

    @Override
    protected final void applyDto(final DraggableObjectDto objectDto) {
        super.applyDto(objectDto);
        if (!(objectDto instanceof DraggableTextDto)) return;
        DraggableTextDto dod = (DraggableTextDto) objectDto;
        // Translation and transforms are cleared so that the position comes only from the anchor
        // values set next.
        this.textNode.setTranslateX(0);
        this.textNode.setTranslateY(0);
        this.textNode.getTransforms().clear();
        xProperty.set(dod.getStartX());
        yProperty.set(dod.getStartY());
    }

    @Override
    protected final void onPathMove(Group group, ElementType type) {
        if (!type.equals(ElementType.PATH_MOVE)) return;
        // The new position is the anchor mapped into the parent space, through the group when one
        // is given, otherwise through the text node.
        Point2D location = textNode.localToParent(xProperty.get(), yProperty.get());
        if (group != null) {
            location = group.localToParent(xProperty.get(), yProperty.get());
        }
        DraggableTextDto childDto = new DraggableTextDto(location.getX(), location.getY(), textNode.getText());
        this.applyDto(childDto);
    }

    @Override
    protected final Pair<Pair<List<KeyValue>, List<Transition>>, Pair<PathTransition, Timeline>> buildAnimationParts(
            final DraggableObjectDto preDod,final DraggableObjectDto dod, final Duration time, final int cycleCount) {
        List<KeyValue> kvs = new ArrayList<>();
        List<Transition> trans = new ArrayList<>();
        PathTransition pathTransition = null;
        Timeline rotateTransition = null;
        // Layout key values are added only when the target panel position differs from the current
        // layout.
        if(dod.getPanelX()!=this.getLayoutX()||dod.getPanelY()!=this.getLayoutY()){
            kvs.add(new KeyValue(this.layoutXProperty(), dod.getPanelX()));
            kvs.add(new KeyValue(this.layoutYProperty(), dod.getPanelY()));
        }
        // The fill is compared by its string form, so the DTO's paint must use Color's string
        // format to count as unchanged.
        if(textNode.getFill()!=null&&!textNode.getFill().toString().equals(dod.getPaint())&&textNode.getFill() instanceof Color){
            FillTransition fillTransition = new FillTransition(keyFrameTime(time, cycleCount), textNode);
            fillTransition.setFromValue((Color) textNode.getFill());
            fillTransition.setToValue(Color.valueOf(dod.getPaint()));
            fillTransition.setCycleCount(cycleCount(cycleCount));
            trans.add(fillTransition);
        }
        // Either part may be null; createAnimations checks both before using them.
        pathTransition = buildPathTransition(preDod, dod, time, cycleCount);
        rotateTransition = buildRotation(dod, time, cycleCount);
        return new Pair<>(new Pair<>(kvs, trans), new Pair<>(pathTransition, rotateTransition));
    }

    public static DraggableText fromDto(final Controller controller, final DraggableTextDto dto) {
        // The new element binds to the DTO's own start properties, so it and the DTO share one
        // anchor.
        DraggableText ret = new DraggableText(controller, dto.getStartXProperty(), dto.getStartYProperty());
        ret.textField.setText(dto.getTxt());
        // The DTO's outline list is assigned directly, not copied.
        ret.dots = dto.getDots();
        ret.loadDto(dto);
        return ret;
    }

    @Override
    public final void move(final int distanceX, final int distanceY, final int limitWidth, final int limitHeight, final boolean composite) {
        // Actual Translate
        xProperty.set(this.xProperty.get() + distanceX);
        yProperty.set(this.yProperty.get() + distanceY);
    }

    @Override
    public final boolean canMove(final int distanceX, final int distanceY, final int limitWidth, final int limitHeight, final boolean composite) {
        // Only moves that would push the text origin below zero on either axis are refused.
        if(textNode.getX()+distanceX<0||textNode.getY()+distanceY<0) return false;
        return true;
    }

    @Override
    final Pair<XYDto, Anchor> hitTest(final double xa, final double ya) {
        // The text origin is converted to scene coordinates before the bounds test; a hit never
        // carries an anchor.
        XYDto absCoordinate = hitTestBounds(textNode.localToScene(textNode.getX(), textNode.getY()),xa,ya);
        if(absCoordinate!=null) return new Pair<>(absCoordinate, null);
        return null;
    }

    /**
     * 显示描字用的画布与路径节点，并隐藏文字
     */
    @Override
    protected final void updateControls() {
        canvas.setLayoutX(textNode.getX());
        // The canvas starts at the text's x, half a text height above the baseline, and is 1.5
        // times the text's width and height so strokes have room.
        canvas.setLayoutY(textNode.getY() - textNode.getBoundsInLocal().getHeight() / 2);
        canvas.setWidth(textNode.getBoundsInLocal().getWidth() * 3 / 2);
        canvas.setHeight(textNode.getBoundsInLocal().getHeight() * 3 / 2);
        canvas.getGraphicsContext2D().clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.setVisible(true);
        // The canvas is cleared and brought to front while the text is hidden, so only the stroke
        // being drawn is seen.
        canvas.toFront();
        pathNode.setVisible(true);
        textNode.setVisible(false);
    }

    @Override
    protected final boolean isSelectable() {
        return true;
    }

    @Override
    protected final Animation createAnimation(final Duration time) {
        // An empty string produces no animation.
        if (textNode.getText().length() == 0) return null;
        if(dots!=null&&dots.size()!=0){
            updateControls();
            // 初始化PathTransition
            Path path = new Path();

            // Outline points are shifted by this padding plus the text origin, and raised by one
            // text height, to place the moving path node over the text.
            double padding = 64;

            double sX = textNode.getX() + padding;
            double sY = textNode.getY() + padding - textNode.getBoundsInLocal().getHeight();

            for (int i=0; i<dots.size(); i++){
                Dot dot = dots.get(i);
                int type = dot.getType();
                double[] p = dot.getPoints();
                if (type == 0) {
                    path.getElements().add(new MoveTo(sX + p[0], sY + p[1]));
                } else if (type == 1) {
                    path.getElements().add(new LineTo(sX + p[0], sY + p[1]));
                } else if (type == 2) {
                    path.getElements().add(new QuadCurveTo(sX + p[0], sY + p[1], sX + p[2], sY + p[3]));
                } else if (type == 3) {
                    path.getElements().add(new CubicCurveTo(sX+p[0], sY+p[1], sX+p[2], sY+p[3], sX+p[4], sY+p[5]));
                } else if (type == 4) {
                    path.getElements().add(new ClosePath());
                }
            }
            // Time per command, e.g. 2000 ms over 40 dots gives 50 ms each; the draw listener uses
            // it to decide how many commands to paint.
            double perT = time.toMillis()/dots.size();
            GraphicsContext gc = canvas.getGraphicsContext2D();

            PathTransition pathTransition = new PathTransition(time, path, pathNode);
            pathTransition.currentTimeProperty().addListener(new PathDrawListener(this,gc,perT));
            // When the path ends, finishScribe takes over from the drawing canvas.
            pathTransition.setOnFinished(event -> finishScribe());

            return pathTransition;
        } else {
            // With no outline yet, the outline for the current size and string is requested; this
            // call still returns null, and the result is used later.
            RemoteService.init();
            RemoteService.fetchDots((int) textNode.getFont().getSize(), textNode.getText(), response -> {
                // A null reply, a failure or a not-logged-in reply shows a toast and leaves dots
                // as they were; the not-logged-in case also switches to the home view.
                if(response==null) {
                    Toast toast = new Toast(messages.getString("response.fail.null"));
                    toast.show();
                    return;
                } else  if(response.getStatus()== ResponseStatus.FAIL){
                    Toast toast = new Toast(response.getMessage());
                    toast.show();
                    return;
                } else if(response.getStatus()== ResponseStatus.NOTLOGIN){
                    MobileApplication.getInstance().switchView("home");
                    Toast toast = new Toast(messages.getString("response.fail.notlogin"));
                    toast.show();
                    return;
                }
                dots = new ArrayList<>();
                GluonObservableList<Dot> allLines = (GluonObservableList<Dot>)response.getData();
                dots.addAll(allLines);
                // Reselecting the element after the outline arrives lets the next animation
                // request use the new dots.
                controller.select(this.getId(), ElementType.TEXT);
            });
        }
        return null;
    }

}
