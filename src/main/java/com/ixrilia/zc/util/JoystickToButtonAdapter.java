package com.ixrilia.zc.util;

import com.ixrilia.zc.Controller;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.event.IJoystickListener;
import com.ixrilia.zc.event.JoystickEvent;

import java.util.Vector;

/**
 * Turns joystick movement into button events: an axis moved past half its range presses
 * Controller.GAME_LEFT/GAME_RIGHT (x) or GAME_UP/GAME_DOWN (y, up being negative), and moving it
 * back or across releases that button again.
 */
public class JoystickToButtonAdapter implements IJoystickListener {

    private final Vector<IButtonListener> buttonListeners = new Vector<IButtonListener>();
    /**
     * The game action held on each axis, 0 for none.
     */
    private int xAction;
    private int yAction;

    public void addButtonListener(IButtonListener l) {
	buttonListeners.addElement(l);
    }

    public void removeButtonListener(IButtonListener l) {
	buttonListeners.removeElement(l);
    }

    public void joystickMoved(JoystickEvent e) {
	xAction = update(e.getController(), xAction,
		action(e.getX(), e.getMinX(), e.getMaxX(), Controller.GAME_LEFT, Controller.GAME_RIGHT));
	yAction = update(e.getController(), yAction,
		action(e.getY(), e.getMinY(), e.getMaxY(), Controller.GAME_UP, Controller.GAME_DOWN));
    }

    private static int action(int value, int min, int max, int low, int high) {
	return value < min / 2 ? low : value > max / 2 ? high : 0;
    }

    // Releases the held action and presses the new one when they differ; returns the new one.
    private int update(Controller c, int held, int now) {
	if (held != now) {
	    if (held != 0) {
		fire(c, held, false);
	    }
	    if (now != 0) {
		fire(c, now, true);
	    }
	}
	return now;
    }

    private void fire(Controller c, final int action, boolean pressed) {
	ButtonEvent event = new ButtonEvent(c, action) {
	    public int getButtonGameAction() {
		return action;
	    }
	};
	IButtonListener[] listeners = buttonListeners.toArray(new IButtonListener[0]);
	for (int i = 0; i < listeners.length; i++) {
	    if (pressed) {
		listeners[i].buttonPressed(event);
	    } else {
		listeners[i].buttonReleased(event);
	    }
	}
    }
}
