package au.com.norlenex.mine;

import static com.ixrilia.zc.PadFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import au.com.norlenex.mine.db.DbAdaptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The controller option on, the title screen connects the controller, which then
 * drives the game; the menu item and the option turn it off.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerAppTest {

	private ZSpyApplication app;
	private BluetoothAdapter adapter;
	private BluetoothDevice pad;
	private ActivityController<EntryPoint> title;

	@Before
	public void setUp() {
		app = (ZSpyApplication) RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		pad = device("Ixrilia Pad");
		DbAdaptor db = new DbAdaptor(app);
		db.open();
		db.toggleIxrilia();
		db.close();
	}

	/**
	 * Answers the search under way (a progress dialog shows): the pad and a headset found, or
	 * nothing. The pad is picked from the list, sends its configuration and is connected.
	 */
	private void search(boolean found) throws Exception {
		waitFor(() -> adapter.isDiscovering() && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		if (found) {
			BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
			shadowOf(headset).setName("Headset");
			for (BluetoothDevice d : new BluetoothDevice[] { headset, pad })
				app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		adapter.cancelDiscovery();
		if (!found) {
			closeMessage("No controllers found");
			return;
		}
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "Ixrilia Pad" }, shadowOf(list).getItems());
		shadowOf(list).clickOnItem(0);
		feed(standardConfig());
		closeMessage("Connected to Ixrilia Pad");
		assertTrue(app.getController().isConnected());
	}

	/** Waits for the message dialog, then closes it as the user would. */
	private void closeMessage(String text) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void titleScreenConnectsTheController() throws Exception {
		title = Robolectric.buildActivity(EntryPoint.class).setup();
		search(true);
		assertEquals(6, app.getController().getConfiguration().getButtonCount());
	}

	@Test
	public void controllerDrivesTheGame() throws Exception {
		title = Robolectric.buildActivity(EntryPoint.class).setup();
		search(true);
		title.pause().stop();
		MineScene s = new MineScene(-1, 0).play().carve("r...@...r");
		// button 3 is GAME_RIGHT: the player keeps walking while it is held
		feed(keys(3));
		waitFor(() -> (int) s.get("keepGoing") == 1);
		s.until(() -> s.x() == 15);
		// released, then the stick pushed left through JoystickToButtonAdapter
		feed(keys(), report(8, 0, -100, 0));
		waitFor(() -> (int) s.get("keepGoing") == 2);
		s.until(() -> s.x() == 9);
		feed(report(8, 0, 0, 0));
		waitFor(() -> (int) s.get("keepGoing") == -1);
		// button 5 is the menu: the quit bubble comes in
		feed(keys(5));
		waitFor(() -> s.mode() == 13 && (int) s.get("bubbleTarget") == 13);
		// the game's menu item disconnects
		shadowOf(s.controller.get()).clickMenuItem(2);
		closeMessage("Controller disconnected");
		assertFalse(app.getController().isConnected());
	}

	@Test
	public void menuItemConnectsOrDisconnects() throws Exception {
		title = Robolectric.buildActivity(EntryPoint.class).setup();
		search(false);
		shadowOf(title.get()).clickMenuItem(1);
		search(true);
		shadowOf(title.get()).clickMenuItem(1);
		closeMessage("Controller disconnected");
		assertFalse(app.getController().isConnected());
	}

	@Test
	public void optionOffDisconnectsOnReturnToTitle() throws Exception {
		title = Robolectric.buildActivity(EntryPoint.class).setup();
		search(true);
		title.pause().stop();
		ActivityController<OptionsMenu> options = Robolectric.buildActivity(OptionsMenu.class).setup();
		options.get().findViewById(R.id.ixrilia).performClick();
		options.pause().stop();
		assertTrue(app.getController().isConnected());
		title.restart().resume();
		waitFor(() -> !app.getController().isConnected());
	}
}
