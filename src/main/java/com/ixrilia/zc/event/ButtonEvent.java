package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * A button was pressed or released.
 */
public class ButtonEvent extends ControllerEvent {

    private final int buttonCode;

    public ButtonEvent(Controller controller, int buttonCode) {
	super(controller);
	this.buttonCode = buttonCode;
    }

    /**
     * @return the game action the controller's configuration gives the button,
     * Controller.GAME_UP..GAME_D, or 0 for none.
     */
    public int getButtonGameAction() {
	return getController().getConfiguration().getButtonGameAction(buttonCode);
    }
}
