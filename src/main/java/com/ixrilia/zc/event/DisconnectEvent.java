package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * The controller was disconnected.
 */
public class DisconnectEvent extends ControllerEvent {

    /**
     * False when Controller.disconnect ended the connection.
     */
    private final boolean unexpected;

    public DisconnectEvent(Controller controller, boolean unexpected) {
	super(controller);
	this.unexpected = unexpected;
    }
}
