package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * An event from a controller; connection events are plain ControllerEvents.
 */
public class ControllerEvent {

    private final Controller controller;

    public ControllerEvent(Controller controller) {
	this.controller = controller;
    }

    /**
     * @return the controller the event came from.
     */
    public Controller getController() {
	return controller;
    }
}
