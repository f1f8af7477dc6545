package com.ixrilia.zc;

import com.ixrilia.zc.event.BatteryEvent;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.ControllerEvent;
import com.ixrilia.zc.event.DisconnectEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.event.IJoystickListener;
import com.ixrilia.zc.event.IStatusListener;
import com.ixrilia.zc.event.JoystickEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A Controller instance is used to communicate with the Ixrilia device. The
 * Controller object will start a thread that actually communicates with the
 * device to maintain state and process I/O. Using the addStatusListener,
 * addButtonListener or addJoystickListener methods, it is possible to receive
 * notifications of events.
 */
public final class Controller {

    public static final boolean DEBUG = true;

    /**
     * The first controller ID.
     */
    public static final int CONTROLLER_1 = 1;
    /**
     * The second controller ID.
     */
    public static final int CONTROLLER_2 = 2;

    public static final int GAME_UP = 1;
    public static final int GAME_DOWN = 2;
    public static final int GAME_LEFT = 3;
    public static final int GAME_RIGHT = 4;
    public static final int GAME_FIRE = 5;
    public static final int GAME_A = 6;
    public static final int GAME_B = 7;
    public static final int GAME_C = 8;
    public static final int GAME_D = 9;

    /**
     * The maximum amount of time the disconnect method will wait for the
     * reader thread to end.
     */
    private static final long JOIN_TIMEOUT_MS = 5000;
    /**
     * Null until setConfiguration is called.
     */
    private Configuration configuration;
    /**
     * The object that protects the listener lists.
     */
    private final Object eventListenerLock = new Object();
    /**
     * The object that protects the connection.
     */
    private final Object connectionLock = new Object();
    /**
     * The set of status listeners that are notified when a notable controller
     * state event occurs. Ex: Connection/Disconnection events.
     */
    private Vector statusListenerList = null;
    /**
     * The set of button listeners that are notified when a button is pressed or
     * released.
     */
    private Vector buttonListenerList = null;
    /**
     * The set of joystick listeners that are notified when the joystick is
     * moved.
     */
    private Vector joystickListenerList = null;
    /**
     * Controls whether sending events is enabled. If false, no events will be
     * sent when listeners receive a message.
     */
    private volatile boolean isEnabled = true;
    /**
     * Handles communication with device. Reads packets and validates messages.
     */
    private ZcpProtocolHandler reader = null;
    /**
     * True if the current disconnection was unexpected. This field is set to
     * true by default and again after each disconnection event.
     */
    private boolean isUnexpectedDisconnect = true;
    /**
     * The id of the controller.
     */
    private int id;
    /**
     * Filled on the first getLibraryVersion call and cached for the life of the class.
     */
    private static String libraryVersion;

    /**
     * Create a Controller object for the given controller ID.
     * @param id the controller ID. Can be one of Controller.CONTROLLER_1,
     * Controller.CONTROLLER_2
     */
    public Controller(int id) {
	System.err.println("Creating instance of Controller " + id);
	// Any id other than the two constants is rejected.
	if (id == Controller.CONTROLLER_1 || id == Controller.CONTROLLER_2) {
	    this.id = id;
	} else {
	    throw new IllegalArgumentException();
	}
    }
    /**
     * @return Returns the configuration.
     */

    public Configuration getConfiguration() {
	return configuration;
    }

    /**
     * @param configuration The configuration to set.
     */
    protected void setConfiguration(Configuration configuration) {
	this.configuration = configuration;
    }

    /**
     * Enable or disable eventing. If eventing is disabled, none of the
     * listeners will receive notifications of events.
     *
     * @param isEnabled true to enable eventing, false otherwise.
     */
    public void setEnabled(boolean isEnabled) {
	this.isEnabled = isEnabled;
    }
    /**
     * Get the enabled state. If this method returns false, no events will be sent.
     *
     * @return true if the controller is enabled, false otherwise.
     */

    public boolean isEnabled() {
	return isEnabled;
    }
    /**
     * Get the controller ID. This value is either CONTROLLER_1 or CONTROLLER_2
     *
     * @return the controller id.
     */

    public int getId() {
	return id;
    }
    /**
     * Add a status listener to this controller, which will receive updates to
     * notable events. The types of events will not include button presses or
     * joystick movements, but will include battery updates, connects and
     * disconnects.
     *
     * @param l the status listener to be added.
     *
     */
    
    public void addStatusListener(IStatusListener l) {
	
	// Null is rejected here so the fire_ loops never call a null listener.
	if (l == null) {
	    throw new NullPointerException();
	}
	synchronized (eventListenerLock) {
	    if (statusListenerList == null) {
		// Lists are created on first add; the fire_ methods treat a null list as having no
		// listeners. Adding the same listener twice notifies it twice, and one remove drops only
		// the first copy.
		statusListenerList = new Vector(1);
	    }
	    statusListenerList.addElement(l);
	}
    }
    
    public void removeStatusListener(IStatusListener l) {
	synchronized (eventListenerLock) {
	    if (statusListenerList != null) {
		statusListenerList.removeElement(l);
	    }
	}
    }

    /**
     * Add a button listener to this controller, which will receive updates when
     * buttons are pressed or released.
     *
     * @param l the button listener to be added.
     */
    
    public void addButtonListener(IButtonListener l) {
	
	if (l == null) {
	    throw new NullPointerException();
	}
	synchronized (eventListenerLock) {
	    if (buttonListenerList == null) {
		buttonListenerList = new Vector(1);
	    }
	    buttonListenerList.addElement(l);
	}
    }

    public void removeButtonListener(IButtonListener l) {
	synchronized (eventListenerLock) {
	    if (buttonListenerList != null) {
		buttonListenerList.removeElement(l);
	    }
	}
    }

    /**
     * Add a joystick listener to this controller, which will receive updates
     * when the joystick is moved.
     *
     * @param l the joystick listener to be added.
     */
 
    public void addJoystickListener(IJoystickListener l) {
	
	if (l == null) {
	    throw new NullPointerException();
	}
	synchronized (eventListenerLock) {
	    if (joystickListenerList == null) {
		joystickListenerList = new Vector(1);
	    }
	    joystickListenerList.addElement(l);
	}
    }

    public void removeJoystickListener(IJoystickListener l) {
	synchronized (eventListenerLock) {
	    if (joystickListenerList != null) {
		joystickListenerList.removeElement(l);
	    }
	}
    }

    // Fires a button pressed event to all button listeners.
    protected void fire_buttonPressed(int buttonCode) {
	// Listeners are called on the calling thread while eventListenerLock is held, so add and
	// remove calls from other threads block until dispatch ends.
	synchronized (eventListenerLock) {
	    // Checked per event; while disabled, events are dropped, not queued.
	    if (isEnabled && buttonListenerList != null) {
		// One event object is shared by every listener.
		ButtonEvent event = new ButtonEvent(this, buttonCode);
		for (int i = 0; i < buttonListenerList.size(); i++) {
		    IButtonListener listener = (IButtonListener) buttonListenerList.elementAt(i);
		    listener.buttonPressed(event);
		}
	    }
	}
    }

    // Fires a button released event to all button listeners.
    protected void fire_buttonReleased(int buttonCode) {
	synchronized (eventListenerLock) {
	    if (isEnabled && buttonListenerList != null) {
		ButtonEvent event = new ButtonEvent(this, buttonCode);
		for (int i = 0; i < buttonListenerList.size(); i++) {
		    IButtonListener listener = (IButtonListener) buttonListenerList.elementAt(i);
		    listener.buttonReleased(event);
		}
	    }
	}
    }

    // Fires a joystick movement event to all joystick listeners.
    protected void fire_joystickMoved(int joystickId, int x, int y, int minX, int maxX, int minY, int maxY) {
	synchronized (eventListenerLock) {
	    if (isEnabled && joystickListenerList != null) {
		JoystickEvent event = new JoystickEvent(this, joystickId, x, y, minX, maxX, minY, maxY);
		for (int i = 0; i < joystickListenerList.size(); i++) {
		    IJoystickListener listener = (IJoystickListener) joystickListenerList.elementAt(i);
		    listener.joystickMoved(event);
		}
	    }
	}
    }

    // Fires a battery update event to all status listeners.
    protected void fire_batteryUpdate(int currentLevel, int maxLevel, int warningLevel, int minimumLevel) {
	synchronized (eventListenerLock) {
	    if (isEnabled && statusListenerList != null) {
		BatteryEvent event = new BatteryEvent(this, currentLevel, maxLevel, warningLevel, minimumLevel);
		for (int i = 0; i < statusListenerList.size(); i++) {
		    IStatusListener listener = (IStatusListener) statusListenerList.elementAt(i);
		    listener.batteryUpdate(event);
		}
	    }
	}
    }

    // Fires a connection event to all status listeners.
    protected void fire_connectionEvent(Configuration configuration) {
	synchronized (eventListenerLock) {
	    if (isEnabled && statusListenerList != null) {
		ControllerEvent event = new ControllerEvent(this);
		for (int i = 0; i < statusListenerList.size(); i++) {
		    IStatusListener listener = (IStatusListener) statusListenerList.elementAt(i);
		    listener.connected(event);
		}
	    }
	}
    }

    // Fires a disconnection event to all status listeners.
    protected void fire_disconnectionEvent() {
	synchronized (eventListenerLock) {
	    if (isEnabled && statusListenerList != null) {
		DisconnectEvent event = new DisconnectEvent(this, isUnexpectedDisconnect);
		for (int i = 0; i < statusListenerList.size(); i++) {
		    IStatusListener listener = (IStatusListener) statusListenerList.elementAt(i);
		    listener.disconnected(event);
		}
	    }
	}
	// Reset after every dispatch, even when disabled or without listeners, so only the
	// disconnection following an explicit disconnect() reports as expected.
	isUnexpectedDisconnect = true;
    }

    /**
     * Check whether this controller is currently connected to the Ixrilia
     * device.
     *
     * @return true if this controller is currently connected to a device.
     */

    public boolean isConnected() {
	// The reader is kept after disconnection; the connection state always comes from it.
	return reader != null && reader.isConnected();
    }

    /**
     * Attempt to connect this controller to a Controller device. If the
     * controller is already connected to a controller, an
     * IllegalStateException will be thrown.
     *
     * @param c the IStreamConnector used to make the connection
     * @throws IllegalStateException if the controller is already connected.
     * @throws SecurityException if creating the connection raised a
     * SecurityException.
     * @throws IOException if the connection could not be established.
     */
    public void connect(IStreamConnector c) throws SecurityException, IOException {
	// connectionLock serialises connect, disconnect and the name requests; it is held while
	// waiting for validation, so a concurrent disconnect waits for this call.
	synchronized (connectionLock) {
	    if (isConnected()) {
		System.err.println("Controller already connected to controller");
		throw new IllegalStateException();
	    }
	    // Checked after the connected test, so a connected controller given null throws
	    // IllegalStateException.
	    if (c == null) {
		System.err.println("IStreamConnector is null");
		throw new NullPointerException();
	    }
	    reader = new ZcpProtocolHandler(this, c);
	    reader.start(); // start the protocol handler thread
	    try {
		// wait for the connection to validate.
		reader.waitForValidation();
	    } catch (InterruptedException ie) {
		// The interrupt is kept for the caller, and the reader stopped so that it cannot
		// connect after this call has failed.
		ie.printStackTrace();
		Thread.currentThread().interrupt();
		reader.stop();
	    }
	    // Errors caught on the reader thread are rethrown on the caller's thread; any other
	    // Throwable falls through to the validity check and becomes a plain IOException.
	    Throwable t = reader.getConnectionException();
	    if (t != null) {
		if (t instanceof SecurityException) {
		    throw (SecurityException) t;
		}
		if (t instanceof IOException) {
		    throw (IOException) t;
		}
	    }
	    if (!reader.isValidConnection()) {
		System.err.println("Connection failed");
		throw new IOException();
	    }
	}
    }

    /**
     * Attempt to disconnect this controller from the physical Controller
     * device. If this controller is already disconnected, calling this method
     * has no effect.
     *
     * @throws IOException if there was an error disconnecting.
     */
    public void disconnect() throws IOException {
        synchronized (connectionLock) {
            // Does nothing when not connected.
            if (isConnected()) {
                // Cleared before stopping the reader so the resulting disconnection event reports
                // an expected disconnect.
                isUnexpectedDisconnect = false;
                reader.stop(); //stop the reader thread
                try { //wait up to JOIN_TIMEOUT_MS for the reader thread to end
                    // Returns after at most 5000 ms even if the thread is still running, without
                    // reporting it.
                    reader.join(JOIN_TIMEOUT_MS);
                } catch (InterruptedException ie) {
                        System.err.println("Reader.join() raised InterruptedException:" + ie.getMessage());
                }
            }
        }
    }

    /**
     * Will check if {@link #setDeviceName} is supported by the controller device. Returns false if the controller
     * is not connected.
     *
     * @return true if {@link #setDeviceName} is supported, false otherwise.
     */
    boolean supportsSetDeviceLocalNameRequest() {
	synchronized (connectionLock) {
	    if (!isConnected()) {
		return false;
	    }

	    return reader.supportsSetDeviceLocalNameMessageRequest();
	}
    }

    /**
     * Set the device name of the controller to the given value.
     *
     * @param deviceName the new name of the device.
     * @return result whether the setting operation was successful
     */
    boolean setDeviceName(String deviceName) {
        synchronized (connectionLock) {
            if (!isConnected()) {
                return false;
            }
            return reader.setDeviceLocalName(deviceName);
        }
    }

    /**
     * Reads the library version from the first line of the "/zcv" resource.
     *
     * @return the library version, or "0.0.0" if the resource is missing.
     */
    public static String getLibraryVersion() {
	if (libraryVersion == null) {
	    String v = "0.0.0";
	    try {
		InputStream zcv = Controller.class.getResourceAsStream("/zcv");
		if (zcv != null) {
		    // Reads at most 16 bytes, so longer versions are cut, e.g. "1.2.3\n..." gives "1.2.3".
		    // Unfilled bytes stay zero and trim() removes them.
		    byte[] buffer = new byte[16];
		    int index = 0;
		    int read;
		    while (index < buffer.length) {
			read = zcv.read(buffer, index, buffer.length - index);
			if (read < 0) {
			    break;
			}
			index += read;
		    }
		    zcv.close();
		    v = new String(buffer);
		    int newLineIdx = v.indexOf('\n');
		    if (newLineIdx >= 0) {
			v = v.substring(0, newLineIdx);
		    }
		    v = v.trim();
		}
	    } catch (IOException ex) {
	    }
	    // The "0.0.0" fallback is cached too, whether the resource was missing or a read failed.
	    libraryVersion = v;
	}
	return libraryVersion;
    }
}
