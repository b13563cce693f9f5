/*
 * Extends the keyframe state with what a text needs to be rebuilt: its start point, its string and
 * its outline segments.
 */
package com.cloudease.animation.paint.dto;

import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import paint.model.Dot;

public final class DraggableTextDto extends DraggableObjectDto {

    /**
     * Start point and string are fixed at construction; only the inherited fields and dots can
     * change later.
     */
    private final double startX;
    private final double startY;
    private final String txt;
    /**
     * Outline segments carried with the text; null until setDots is called.
     */
    private List<Dot> dots;

    public DraggableTextDto(final double startX, final double startY, final String txt) {
        this.startX = startX;
        this.startY = startY;
        this.txt = txt;
    }

    public double getStartX() {
        return startX;
    }

    public double getStartY() {
        return startY;
    }

    /**
     * @return a new property, so moving a text made from it leaves this DTO as it is
     */
    public DoubleProperty getStartXProperty() {
        return new SimpleDoubleProperty(startX);
    }

    public DoubleProperty getStartYProperty() {
        return new SimpleDoubleProperty(startY);
    }

    public String getTxt() {
        return txt;
    }

    public List<Dot> getDots() {
        return dots;
    }

    public void setDots(final List<Dot> dots) {
        this.dots = dots;
    }
}
