package com.gluonhq.charm.glisten.control;

import javafx.animation.PauseTransition;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * Stand-in for Gluon Mobile's Toast, which no registry here serves: the text over the bottom of the
 * window for a moment, then gone.
 */
public class Toast {

    private final String text;

    public Toast(final String text) {
        this.text = text;
    }

    public void show() {
        Window window = Window.getWindows().stream().filter(Stage.class::isInstance).findFirst().orElseThrow();
        Label label = new Label(text);
        label.setStyle("-fx-background-color: #333333; -fx-text-fill: white; -fx-padding: 10;");
        Popup popup = new Popup();
        popup.getContent().add(label);
        popup.show(window, window.getX() + 20, window.getY() + window.getHeight() - 80);
        PauseTransition pause = new PauseTransition(Duration.seconds(3));
        pause.setOnFinished(event -> popup.hide());
        pause.play();
    }
}
