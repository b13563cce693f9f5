package com.gluonhq.charm.glisten.application;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javafx.application.Application;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Stand-in for Gluon Mobile's MobileApplication, which no registry here serves: a JavaFX
 * Application whose window shows one registered view at a time. It opens on "home".
 */
public abstract class MobileApplication extends Application {

    private static MobileApplication instance;

    private final Map<String, Supplier<Parent>> viewFactories = new HashMap<>();
    private final Map<String, Parent> views = new HashMap<>();
    private final Scene scene = new Scene(new Group(), 1000, 700);

    protected MobileApplication() {
        instance = this;
    }

    public static MobileApplication getInstance() {
        return instance;
    }

    public final void addViewFactory(final String viewName, final Supplier<Parent> factory) {
        viewFactories.put(viewName, factory);
    }

    /**
     * Returns nothing in this stub, unlike Gluon Mobile's switchView, which returns an Optional
     * holding the view.
     */
    public final void switchView(final String viewName) {
        scene.setRoot(views.computeIfAbsent(viewName, name -> viewFactories.get(name).get()));
    }

    @Override
    public void start(final Stage stage) {
        switchView("home");
        stage.setScene(scene);
        stage.show();
    }
}
