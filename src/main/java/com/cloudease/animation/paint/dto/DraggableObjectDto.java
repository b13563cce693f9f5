/*
 * Carries one element's state inside a keyframe. DraggableObject.fillDto fills it, and loadDto and
 * the animation builders read it back; it is a plain mutable bean.
 */
package com.cloudease.animation.paint.dto;

import java.util.List;

/**
 * An element's state in a keyframe; paint is a Color's string form, path the motion path or null.
 */
public class DraggableObjectDto {

    private String id;
    /**
     * The element's layoutX and layoutY, not the node's own x and y.
     */
    private double panelX;
    private double panelY;
    /**
     * Paint.valueOf parses this back, so it must keep the format that Paint.toString wrote, such
     * as 0xff0000ff for opaque red.
     */
    private String paint;
    private double width;
    private int stroke;
    /**
     * Rotation of the element's node in degrees; buildRotation skips its timeline when the node
     * already has this value.
     */
    private double rotate;
    private List<XYDto> path;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public double getPanelX() {
        return panelX;
    }

    public void setPanelX(final double panelX) {
        this.panelX = panelX;
    }

    public double getPanelY() {
        return panelY;
    }

    public void setPanelY(final double panelY) {
        this.panelY = panelY;
    }

    public String getPaint() {
        return paint;
    }

    public void setPaint(final String paint) {
        this.paint = paint;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(final double width) {
        this.width = width;
    }

    public int getStroke() {
        return stroke;
    }

    public double getRotate() {
        return rotate;
    }

    public void setRotate(final double rotate) {
        this.rotate = rotate;
    }

    public List<XYDto> getPath() {
        return path;
    }

    public void setPath(final List<XYDto> path) {
        this.path = path;
    }
}
