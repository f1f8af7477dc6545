package com.ixrilia.zc;

import static com.ixrilia.zc.PadFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.ixrilia.zc.event.*;
import com.ixrilia.zc.util.JoystickToButtonAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The controller library over Robolectric's Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final IStatusListener status = new IStatusListener() {
		public void connected(ControllerEvent e) { log.add("connected"); }
		public void disconnected(DisconnectEvent e) { log.add("disconnected"); }
		public void batteryUpdate(BatteryEvent e) { log.add("battery " + level(e)); }
	};
	private final IButtonListener buttons = new IButtonListener() {
		public void buttonPressed(ButtonEvent e) { log.add("p" + e.getButtonGameAction()); }
		public void buttonReleased(ButtonEvent e) { log.add("r" + e.getButtonGameAction()); }
	};
	private final IJoystickListener joystick = e -> log.add(e.getX() + "," + e.getY() + " "
			+ e.getMinX() + ".." + e.getMaxX());

	/** The clamped level the event carries (it has no getter: the app does not read it). */
	private static Object level(BatteryEvent e) {
		return field(e, "current");
	}

	private static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException x) {
			throw new AssertionError(x);
		}
	}

	@Before
	public void setUp() {
		device("Ixrilia Pad");
	}

	/** Connects a new controller to the device on another thread while the device sends config. */
	private Controller connect(byte[]... config) throws Exception {
		final Controller c = new Controller(Controller.CONTROLLER_1);
		c.addStatusListener(status);
		c.addButtonListener(buttons);
		c.addJoystickListener(joystick);
		FutureTask<Void> task = new FutureTask<Void>(() -> {
			c.connect(new AndroidStreamConnector("Ixrilia Pad", "btspp://001122334455:1"));
			return null;
		});
		new Thread(task).start();
		feed(config);
		try {
			task.get();
		} catch (java.util.concurrent.ExecutionException e) {
			throw (Exception) e.getCause();
		}
		return c;
	}

	private void expect(String... events) throws Exception {
		waitFor(() -> log.size() >= events.length);
		assertEquals(Arrays.asList(events), log);
		log.clear();
	}

	@Test
	public void packetsReachListeners() throws Exception {
		Controller c = connect(standardConfig());
		assertTrue(c.isConnected());
		expect("connected");
		// ascending key lists: [0] -> [0,2] -> [1,3] -> []; each action is the button id + 1
		feed(keys(0), keys(0, 2), keys(1, 3), keys());
		expect("p1", "p3", "r1", "p2", "r3", "p4", "r2", "r4");
		// six held, then the sixth swapped for a higher key code (button 6 has no action)
		feed(keys(0, 1, 2, 3, 4, 5), keys(0, 1, 2, 3, 4, 6), keys());
		expect("p1", "p2", "p3", "p4", "p5", "p8", "r8", "p0", "r1", "r2", "r3", "r4", "r5", "r0");
		// battery clamped to the configured 10..100
		feed(report(0x11, 0, 150), report(0x11, 0, 5), report(0x11, 0, 50));
		expect("battery 100", "battery 10", "battery 50");
		feed(report(8, 0, -128, 127));
		expect("-128,127 -128..127");
		// the device closes the link
		shadowOf(socket()).getInputStreamFeeder().close();
		expect("disconnected");
		assertFalse(c.isConnected());
		// the reader thread ends
		Thread reader = (Thread) field(field(c, "reader"), "thread");
		waitFor(() -> !reader.isAlive());
	}

	@Test
	public void joystickSampleSizesAndAdapter() throws Exception {
		Controller c = connect(config(2, 1), config(3, 16), config(0xFF, 0));
		JoystickToButtonAdapter adapter = new JoystickToButtonAdapter();
		c.addJoystickListener(adapter);
		adapter.addButtonListener(buttons);
		expect("connected");
		// past half the range on an axis presses its direction, up being negative y
		feed(report(9, 0, 0x7F, 0xFF, 0x00, 0x00));
		expect("32767,0 -32768..32767", "p4");
		feed(report(9, 0, 0x80, 0x00, 0xBF, 0xFF));
		expect("-32768,-16385 -32768..32767", "r4", "p3", "p1");
		feed(report(9, 0, 0, 0, 0x7F, 0xFF));
		expect("0,32767 -32768..32767", "r3", "r1", "p2");
		adapter.removeButtonListener(buttons);

		ShadowBluetoothDevice.reset();
		c = connect(config(2, 1), config(3, 32), config(0xFF, 0));
		expect("connected");
		feed(report(10, 0, 0x80, 0, 0, 0, 0x7F, 0xFF, 0xFF, 0xFF));
		expect("-2147483648,2147483647 -2147483648..2147483647");

		ShadowBluetoothDevice.reset();
		c = connect(config(2, 1), config(3, 8), config(0xFF, 0));
		expect("connected");
		// the continuous report drops repeats of the last value
		feed(report(0xFD, 0, 5, 6), report(0xFD, 0, 5, 6), report(0xFD, 0, 7, 6));
		expect("5,6 -128..127", "7,6 -128..127");
	}

	@Test
	public void handshakeResults() throws Exception {
		// protocol 1.1 supports renaming the device
		Controller c = connect(report(0x1B, 0, 1, 0, 1, 0, 0), config(1, 1), config(0xFF, 0));
		assertTrue(c.supportsSetDeviceLocalNameRequest());
		InputStream sent = shadowOf(socket()).getOutputStreamSink();
		int[] answers = { 0x00, 0x03, 0x07 };
		boolean[] results = { true, false, false };
		// one writer thread: the sink fails once a thread that wrote to it has ended
		ExecutorService writer = Executors.newSingleThreadExecutor();
		for (int i = 0; i < answers.length; i++) {
			Future<Boolean> rename = writer.submit(() -> c.setDeviceName("Pad"));
			byte[] msg = new byte[36];
			for (int n = 0; n < msg.length; n += sent.read(msg, n, msg.length - n));
			assertEquals("[35, -94, 24, 3, 80, 97, 100, 0]", Arrays.toString(Arrays.copyOf(msg, 8)));
			feed(packet(answers[i]));
			assertEquals(results[i], rename.get());
		}
		writer.shutdown();
	}

	@Test
	public void connectErrors() throws Exception {
		try {
			new Controller(3);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		Controller c = new Controller(Controller.CONTROLLER_2);
		try {
			c.connect(null);
			fail();
		} catch (NullPointerException expected) {
		}
		// a joystick of an unknown sample size makes no valid controller
		try {
			connect(config(2, 1), config(3, 12), config(0xFF, 0));
			fail();
		} catch (IOException expected) {
		}
		ShadowBluetoothDevice.reset();
		c = connect(standardConfig());
		try {
			c.connect(new AndroidStreamConnector("Ixrilia Pad", "btspp://001122334455:1"));
			fail();
		} catch (IllegalStateException expected) {
		}
		// only bonded devices connect
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		try {
			new Controller(1).connect(new AndroidStreamConnector("Ixrilia Pad", "btspp://001122334455:1"));
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void listenersAndLibraryVersion() {
		Controller c = new Controller(Controller.CONTROLLER_1);
		c.addButtonListener(buttons);
		c.addButtonListener(buttons);
		c.setConfiguration(new Configuration());
		c.fire_buttonPressed(1);
		c.removeButtonListener(buttons);
		c.fire_buttonReleased(1);
		// disabled: events are dropped, not queued
		c.setEnabled(false);
		c.fire_buttonPressed(1);
		c.setEnabled(true);
		assertEquals(Arrays.asList("p0", "p0", "r0"), log);
		try {
			c.addStatusListener(null);
			fail();
		} catch (NullPointerException expected) {
		}
		// the first line of the shipped /zcv resource (src/main/resources/zcv)
		assertEquals("2.1.0", Controller.getLibraryVersion());
	}
}
