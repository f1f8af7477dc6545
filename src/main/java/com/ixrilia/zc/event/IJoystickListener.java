package com.ixrilia.zc.event;

/**
 * Receives joystick movements.
 */
public interface IJoystickListener {

    void joystickMoved(JoystickEvent event);
}
