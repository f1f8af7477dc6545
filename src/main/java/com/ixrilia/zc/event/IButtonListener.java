package com.ixrilia.zc.event;

/**
 * Receives button presses and releases.
 */
public interface IButtonListener {

    void buttonPressed(ButtonEvent event);

    void buttonReleased(ButtonEvent event);
}
