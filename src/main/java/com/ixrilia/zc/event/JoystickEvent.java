/*
 * Carries one joystick reading: which joystick, its x and y values, and the bounds of each axis.
 * The bounds let a listener judge a position without knowing the sample width, as
 * JoystickToButtonAdapter does. All fields are set once in the constructor.
 */
package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * A joystick moved; each axis comes with the range of its values.
 */
public class JoystickEvent extends ControllerEvent {

    private final int id;
    private final int x;
    private final int y;
    /**
     * If an axis runs from -128 to 127, JoystickToButtonAdapter presses GAME_LEFT for an x below
     * -64 (min / 2) and GAME_RIGHT for an x above 63 (max / 2).
     */
    private final int minX;
    private final int maxX;
    private final int minY;
    private final int maxY;

    public JoystickEvent(Controller controller, int id, int x, int y, int minX, int maxX, int minY, int maxY) {
	super(controller);
	this.id = id;
	this.x = x;
	this.y = y;
	this.minX = minX;
	this.maxX = maxX;
	this.minY = minY;
	this.maxY = maxY;
    }

    public int getX() {
	return x;
    }

    public int getY() {
	return y;
    }

    public int getMinX() {
	return minX;
    }

    public int getMaxX() {
	return maxX;
    }

    public int getMinY() {
	return minY;
    }

    public int getMaxY() {
	return maxY;
    }
}
