/*
 * Animates a Text's font size between two values while family, weight and posture stay fixed; the
 * constructor sets the cycle duration, and JavaFX timing calls interpolate with the fraction done.
 */
package com.cloudease.animation;

import javafx.animation.Transition;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Takes a Text's font from one size to another over the time.
 */
public final class FontSizeTransition extends Transition {

    private final String family;
    private final FontWeight weight;
    private final FontPosture posture;
    private final Text text;
    private final int fromSize;
    private final int toSize;

    /**
     * The sizes are whole points, yet every frame may set a fractional size between them.
     */
    public FontSizeTransition(final String family, final FontWeight weight, final FontPosture posture, final Text text,
                              final int fromSize, final int toSize, final Duration time) {
        this.family = family;
        this.weight = weight;
        this.posture = posture;
        this.text = text;
        this.fromSize = fromSize;
        this.toSize = toSize;
        setCycleDuration(time);
    }

    @Override
    protected void interpolate(final double frac) {
        // Linear step: from 12 to 24 at frac 0.25 gives 12 + 12 × 0.25 = 15.
        text.setFont(Font.font(family, weight, posture, fromSize + (toSize - fromSize) * frac));
    }
}
