package com.ixrilia.zc.event;

/**
 * Receives connections, disconnections and battery updates.
 */
public interface IStatusListener {

    void connected(ControllerEvent event);

    void disconnected(DisconnectEvent event);

    void batteryUpdate(BatteryEvent event);
}
