/*
 * Connects to a paired Bluetooth device named by a btspp URI and exchanges length-prefixed
 * messages over an AndroidBluetoothSocket. connect resolves the device once, by matching the
 * address in the URI against the adapter's bonded devices, then opens the socket. isConnected and
 * disconnect track the connection only by whether socket is null. read takes a one-byte length and
 * then that many payload bytes, and returns them with the length at index 0; write sends the bytes
 * unchanged. Asynchronous reading is not offered: supportsAsyncReading returns false and
 * setAsyncReadListener throws.
 */
package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

class AndroidStreamConnector implements IStreamConnector {

    private final static boolean CHECK_FOR_AVAILABLE_DATA = false;
    private final static int CHECK_FOR_AVAILABLE_DATA_SLEEP_TIME_MS = 10;
    private static final String BTSPP_PREFIX = "btspp:";
    private static final int MAX_CONNECTION_ATTEMPTS = 1;
    private static final int RETRY_CONNECTION_LOOP_SLEEP_MULTIPLE_MS = 1000;
    private String name = null;
    private BluetoothDevice device = null;
    private AndroidBluetoothSocket socket = null;
    private String uri = null;
    /**
     * The name prefix of a Linkmatik device.
     */
    static final String LINKMATIK_NAMEPREFIX = "IxriliaLink";

    public AndroidStreamConnector(String _name, String _uri) throws IOException {
	name = _name;
	uri = _uri;
	// No Bluetooth lookup happens here; the device is resolved on the first connect.
	device = null;
    }

    private BluetoothDevice initBluetoothDevice() throws IOException {
	String btAddr = null;
	BluetoothDevice device = null;

	if (uri != null) {
	    if (AndroidStreamConnector.isBtSppUrl(uri)) {
		System.err.println("URI:" + uri);
		btAddr = uri.substring(BTSPP_PREFIX.length() + 2, BTSPP_PREFIX.length() + 2 + 12);
		System.err.println("TRYING TO CONNECT TO BT ADDR:" + btAddr);
	    }

	    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	    System.err.println("GET BT ADAPTER:" + adapter);
	    // Only paired devices are looked up by their address.
	    Set<BluetoothDevice> bondedDevice = adapter.getBondedDevices();
	    System.err.println("GET BT DEVICE SET:" + bondedDevice + " WITH SIZE: " + bondedDevice.size());
	    StringBuffer sb = new StringBuffer();

	    // Rebuilds the colon form, for example "123456789abc" becomes "12:34:56:78:9a:bc", to
	    // compare with bonded addresses.
	    for (int i = 0; i < 6; ++i) {
		sb.append(btAddr.substring(i * 2, i * 2 + 2));
		if (i < 5) {
		    sb.append(":");
		}
	    }
	    Iterator<BluetoothDevice> it = bondedDevice.iterator();
	    while (it.hasNext()) {
		BluetoothDevice tmp = it.next();
		System.err.println("GOT BT ADDR:" + tmp.getAddress());
		// Case is ignored because the URI carries the address in lowercase.
		if (tmp.getAddress().equalsIgnoreCase(sb.toString())) {
		    device = tmp;
		    System.err.println("FIND BT ADDR:" + tmp.getAddress());
		}
	    }
	}

	// Reached when the URI is null or no bonded device has the address.
	if (device == null) {
	    throw new IOException("BluetoothDevice device: " + uri + " is not paired!!!");
	}

	return device;
    }

    public String getUri() {
	return uri;
    }

    static boolean isBtSppUrl(String url) {
	return url != null && url.length() >= BTSPP_PREFIX.length()
		&& url.substring(0, BTSPP_PREFIX.length()).equalsIgnoreCase(BTSPP_PREFIX);
    }

    public void connect() throws SecurityException, IOException {
	System.err.println("Attempting to connect");
	String btURL = getUri();
	if (btURL == null) {
	    // No Bluetooth serial port URL could be found.
	    System.err.println("Could not find URI");
	    throw new IOException();
	} else {
	    // Look up the paired device for this URI
	    if (device == null) {
		// The device is kept, so later connects on this object skip the lookup.
		device = initBluetoothDevice();
		if (device == null) {
		    System.err.println("Init Bluetooth device failed!");
		    throw new IOException();
		}
	    }
	}

	try {
	    int numTries = 0;
	    // The loop ends once socket is set; a failed attempt leaves through the catch below rather
	    // than looping again.
	    while (socket == null && numTries < MAX_CONNECTION_ATTEMPTS) {
		if (numTries > 0) /* if this is not the first connection attempt */{
		    try {
			// Wait longer before each retry
			Thread.sleep(numTries * RETRY_CONNECTION_LOOP_SLEEP_MULTIPLE_MS);
		    } catch (InterruptedException ie) {
			/* ignore InterruptedException */
		    }
		}
		try {
		    // A fresh socket is made for each attempt.
		    socket = new AndroidBluetoothSocket(false, false, device);
		    socket.connect();
		    numTries++;
		} catch (IOException ioe) {
		    System.err.println("*** IOException raised in connection attempt #" + (numTries + 1));
		    System.err.println("exception=" + ioe.getClass().getName() + ": " + ioe.getMessage());
		    System.err.println("stack trace:");
		    ioe.printStackTrace();
		    // Closed and cleared so isConnected() stays false after a failed attempt.
		    socket.close();
		    socket = null;
		    throw new IOException();
		}
	    }
	    if (socket == null) {
		System.err.println("*** Unable to connect in connection retry loop");
		throw new IOException();
	    }
	    // Connected :)
	    System.err.println("Connection established");
	} catch (IllegalArgumentException iae) {
	    iae.printStackTrace();
	    throw new IOException();
	} catch (SecurityException se) {
	    se.printStackTrace();
	    throw se;
	} catch (RuntimeException re) {
	    re.printStackTrace();
	    throw new IOException();
	}
    }

    public void disconnect() throws IOException {
	// Calling this again when already disconnected does nothing.
	if (socket != null) {
	    socket.close();
	    socket = null;
	}
    }

    public boolean isConnected() {
	return (socket != null);
    }

    public String getName() {
	return name;
    }

    public boolean supportsAsyncReading() {
	return false;
    }

    public void setAsyncReadListener(IAsyncReadListener arl) {
	throw new RuntimeException();
    }

    public byte[] read(byte[] packet) throws IOException {
	return streamRead(packet);
    }

    public void write(byte[] message) throws IOException {
	streamWrite(message);
    }

    public byte[] streamRead(byte[] packet) throws IOException {
	// The first byte tells us the size of this message
	int packetSize = streamRead();
	if (packetSize < 0) {
	    return null;
	}
	// The caller's buffer is reused if it holds the length byte plus payload; size 5 needs 6
	// bytes.
	if (packet == null || packet.length < packetSize + 1) {
	    packet = new byte[packetSize + 1];
	}
	packet[0] = (byte) packetSize;
	// Read all the rest of the message
	if (socket != null) {
	    socket.read(packet, 1, packetSize);
	}
	return packet;
    }

    private int streamRead() throws IOException {
	byte[] data = new byte[1];
	socket.read(data, 0, 1);
	// Masking maps the signed byte to 0..255, so a byte of -1 gives a size of 255.
	return data[0] & 0xFF;

    }
    
    private void streamWaitForAvailable(int sizeNeeded) throws IOException {
	int available = socket.available();
	while (available < sizeNeeded) {
	    try {
		Thread.sleep(CHECK_FOR_AVAILABLE_DATA_SLEEP_TIME_MS);
	    } catch (InterruptedException ie) { /* ignore InterruptedException */

	    }
	    available = socket.available();
	}
    }

    private void streamWrite(byte[] message) throws IOException {
	// No length byte is added, so the message must already carry its own.
	socket.write(message, 0, message.length);
    }
}
