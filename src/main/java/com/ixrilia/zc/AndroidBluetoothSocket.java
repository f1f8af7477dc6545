package com.ixrilia.zc;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * An RFCOMM connection to the serial port service of a Bluetooth device.
 */
class AndroidBluetoothSocket {

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    /**
     * Android's secure RFCOMM socket is used whatever authenticate and encrypt ask for.
     */
    AndroidBluetoothSocket(boolean authenticate, boolean encrypt, BluetoothDevice device) {
	this.device = device;
    }

    void connect() throws IOException {
	socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
	socket.connect();
	in = socket.getInputStream();
	out = socket.getOutputStream();
    }

    void close() throws IOException {
	if (socket != null) // null when connect could not create it
	    socket.close();
    }

    /**
     * Blocks until len bytes are read.
     *
     * @throws IOException at the end of the stream
     */
    void read(byte[] b, int off, int len) throws IOException {
	while (len > 0) {
	    int n = in.read(b, off, len);
	    if (n < 0) {
		throw new IOException("End of stream");
	    }
	    off += n;
	    len -= n;
	}
    }

    void write(byte[] b, int off, int len) throws IOException {
	out.write(b, off, len);
	out.flush();
    }

    int available() throws IOException {
	return in.available();
    }
}
