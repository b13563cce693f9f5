/*
 * An immutable point; keyframe paths are lists of these in the order they were drawn.
 */
package com.cloudease.animation.paint.dto;

public final class XYDto {

    private final double x;
    private final double y;

    public XYDto(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
