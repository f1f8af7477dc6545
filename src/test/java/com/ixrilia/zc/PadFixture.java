package com.ixrilia.zc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a controller on Robolectric's Bluetooth shadows, and packets built the way
 * ZcpProtocolHandler parses them (a length byte, then the message).
 */
public final class PadFixture {

	public static final String ADDRESS = "00:11:22:33:44:55";

	/** A powered adapter with one bonded device of this name. */
	public static BluetoothDevice device(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** The socket every RFCOMM connection shares in Robolectric. */
	public static BluetoothSocket socket() throws Exception {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/** Waits until the app has connected the socket, then sends the packets from the device. */
	public static void feed(byte[]... packets) throws Exception {
		final BluetoothSocket socket = socket();
		waitFor(socket::isConnected);
		for (byte[] p : packets) {
			shadowOf(socket).getInputStreamFeeder().write(p);
		}
		// a piped stream's reader wakes at once only on flush
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	public static byte[] packet(int... bytes) {
		byte[] p = new byte[bytes.length + 1];
		p[0] = (byte) bytes.length;
		for (int i = 0; i < bytes.length; i++) {
			p[i + 1] = (byte) bytes[i];
		}
		return p;
	}

	/** An input report: 0xA1, the report id, its data. */
	public static byte[] report(int id, int... data) {
		int[] b = new int[data.length + 2];
		b[0] = 0xA1;
		b[1] = id;
		System.arraycopy(data, 0, b, 2, data.length);
		return packet(b);
	}

	/** A configuration response with a 32-bit value. */
	public static byte[] config(int type, int value) {
		return report(5, type, value >> 24, value >> 16, value >> 8, value);
	}

	/** Metadata giving button id its game action (padded to the 37 bytes the handler needs). */
	public static byte[] meta(int id, int action) {
		int[] b = new int[35];
		b[0] = id;
		b[1] = action;
		return report(4, b);
	}

	/** A button report with the keys held, in ascending order. */
	public static byte[] keys(int... held) {
		int[] b = { 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE };
		System.arraycopy(held, 0, b, 0, held.length);
		return report(7, b);
	}

	/** Buttons 0..5 as UP, DOWN, LEFT, RIGHT, FIRE, MENU, one 8-bit joystick, battery 10..100, then done. */
	public static byte[][] standardConfig() {
		return new byte[][] { config(1, 6), meta(0, 1), meta(1, 2), meta(2, 3), meta(3, 4), meta(4, 5), meta(5, 8),
				config(2, 1), config(3, 8), config(0x0E, 100), config(0x0F, 10), config(0x10, 20),
				config(0xFF, 0) };
	}

	/** Polls the condition for up to 10 s, running the main looper's posted work meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
