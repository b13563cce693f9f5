/*
 * Registers the Controller as the factory for the "home" view when the application initialises.
 */
package paint;

import com.gluonhq.charm.glisten.application.MobileApplication;
import paint.controller.Controller;

/**
 * The start: the "home" view is the Controller's board.
 */
public final class PaintApplication extends MobileApplication {

    @Override
    public void init() {
        addViewFactory("home", Controller::new);
    }
}
