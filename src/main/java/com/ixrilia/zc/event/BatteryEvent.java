package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * The controller reported its battery level, with the levels from its configuration.
 */
public class BatteryEvent extends ControllerEvent {

    private final int current;
    private final int max;
    private final int warning;
    private final int minimum;

    public BatteryEvent(Controller controller, int current, int max, int warning, int minimum) {
	super(controller);
	this.current = current;
	this.max = max;
	this.warning = warning;
	this.minimum = minimum;
    }
}
