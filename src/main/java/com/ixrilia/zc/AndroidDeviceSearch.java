/*
 * Runs a blocking Bluetooth discovery on Android and turns each found device whose name starts
 * with DEVICE_PREFIX into an AndroidStreamConnector, which getStreamConnectorList returns.
 * findDevices registers mReceiver for found and finished broadcasts, starts discovery, then blocks
 * in waitForInquiryToEnd. Meanwhile the receiver fills deviceList and sets inquiryDone, a flag
 * that cancel also sets. After the wait the receiver is unregistered, and the collected devices
 * are filtered while the monitor gets one progress message per device. Both lists are replaced on
 * each call, so results of an earlier search are dropped.
 */
package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ixrilia.util.Strings;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

class AndroidDeviceSearch implements IDeviceSearch {

    public static final String URI_PREFIX = "btspp://";
    public static final String URI_SUFFIX = ":1;authenticate=false;encrypt=false;master=false";
    private static final String TAG = "AndroidDeviceSearch";
    /**
     * The prefix of the friendly name of all Ixrilia devices.
     */
    public static final String DEVICE_PREFIX = "Ixrilia";

    private IProgressMonitor monitor = null;
    private Vector<BluetoothDevice> deviceList = null;
    private Vector<IStreamConnector> streamConnectorList = null;
    /**
     * Volatile because the receiver writes it on the broadcast thread while waitForInquiryToEnd
     * reads it on the caller's thread.
     */
    private volatile boolean inquiryDone = false;
    /**
     * The time to wait for an inquiry to be cancelled. Value is in milliseconds.
     */
    private static final int CANCEL_INQUIRY_TIMEOUT_MS = 5 * 1000;
    private static final int INQUIRY_TIMEOUT_MS = 60 * 1000;

    private BluetoothAdapter adapter = null;

    public AndroidDeviceSearch() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /* (non-Javadoc)
     * @see com.ixrilia.zc.IDeviceSearch#findDevices(com.ixrilia.zc.IProgressMonitor)
     */
    public void findDevices(IProgressMonitor monitor) throws IOException {
	Log.d(TAG, "Attempting to discover devices");

	if (adapter.isDiscovering()) {
	    Log.d(TAG, "Device search already in progress");
	    // Thrown before any receiver is registered, so there is nothing to undo.
	    throw new IllegalStateException();
	}

	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	AndroidApplicationContext app = AndroidApplicationContext.getInstance();
	app.getContext().registerReceiver(mReceiver, filter);

	filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	app.getContext().registerReceiver(mReceiver, filter);

	this.monitor = monitor;
	streamConnectorList = new Vector<IStreamConnector>();
	deviceList = new Vector<BluetoothDevice>();

	inquiryDone = false;
	if (!adapter.startDiscovery()) {
	    Log.d(TAG, "Could not start discovery inquiry");
	    // One unregister call covers both filters, since both were registered with the same
	    // receiver.
	    app.getContext().unregisterReceiver(mReceiver);
	    throw new IOException();
	}
	// Blocks until the finished broadcast sets inquiryDone or the wait times out; must not run on
	// the thread that delivers broadcasts, or the flag is never set.
	waitForInquiryToEnd();
	// From here no broadcast adds to deviceList, so the loop below sees a fixed set.
	app.getContext().unregisterReceiver(mReceiver);
	Iterator it;
	String btAddress;
	String friendlyName;
	String streamConnectorUri;
	String name;
	int[] arguments;
	int size;
	int index;
	BluetoothDevice device;
	IStreamConnector controllerDevice;
	index = 0;
	size = deviceList.size();
	Log.d(TAG, "Device List size=" + size);
	arguments = new int[2];
	for (it = deviceList.iterator(); it.hasNext();) {
	    index++;
	    arguments[0] = index;
	    // The message gets a 1-based position and the total, for example 2 and 5 for the second of
	    // five devices.
	    arguments[1] = size;
	    monitor.setMessage(Strings.getStrings().get(7, arguments));
	    device = (BluetoothDevice) it.next();
	    btAddress = device.getAddress();
	    friendlyName = device.getName();
	    Log.d(TAG, "friendlyName=" + friendlyName);
	    if (friendlyName != null) {
		friendlyName = friendlyName.trim();
		if (friendlyName.length() <= 0) {
		    friendlyName = null;
		}
	    }
	    // A missing or all-blank name falls back to the address, so such a device is tested by its
	    // address.
	    name = friendlyName != null ? friendlyName : btAddress;
	    if (name.startsWith(DEVICE_PREFIX)) {
		streamConnectorUri = TransferUri(device.getAddress().toLowerCase());
		controllerDevice = new AndroidStreamConnector(name, streamConnectorUri);
		streamConnectorList.addElement(controllerDevice);
	    }
	}

    }

    // Turns an address like "12:34:56:78:9a:bc" into a btspp URI without the colons.
    private String TransferUri(String device_bt_id) {
	StringBuffer sb = new StringBuffer();
	// Takes two characters from every three, for example "12:34:56:78:9a:bc" gives "123456789abc".
	// The input must have at least 17 characters in this pattern.
	for (int i = 0; i < 6; ++i) {
	    sb.append(device_bt_id.subSequence(3 * i + 0, 3 * i + 2));
	}
	return URI_PREFIX + sb.toString() + URI_SUFFIX;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		Log.d(TAG, "Get device:" + device.getName());
		deviceList.addElement(device);
	    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
		Log.d(TAG, "Discovery done!");
		inquiryDone = true;
	    }
	}
    };

    /**
     * Waits until the inquiry ends, or for INQUIRY_TIMEOUT_MS at most.
     * If the inquiry still has not ended, it is cancelled and the inquiryDone flag is set
     * so that the search always finishes.
     */
    private synchronized void waitForInquiryToEnd() {
	if (!inquiryDone) {
	    long end = System.currentTimeMillis() + INQUIRY_TIMEOUT_MS;
	    // Polls the flag without sleeping for up to INQUIRY_TIMEOUT_MS, 60 seconds.
	    while (inquiryDone == false && System.currentTimeMillis() < end) {
		;
	    }
	}
	if (!inquiryDone) {
	    try {
		// cancel sets inquiryDone itself, so the checks below find it true unless cancel throws.
		cancel();
		try {
		    wait(CANCEL_INQUIRY_TIMEOUT_MS);
		} catch (InterruptedException ie) {
		    Log.d(TAG, "InterruptedException raised in waitForInquiryToEnd()");
		    ie.printStackTrace();
		}
		if (!inquiryDone) {
		    Log.d(TAG, "Failed to cancel device search in waitForInquiryToEnd()");
		}
	    } catch (IOException ioe) {
		Log.d(TAG, "IOException raised in DeviceSearchImpl.cancel()");
		ioe.printStackTrace();
	    }
	}
	if (!inquiryDone) {
	    Log.d(TAG, "Service search did not end normally in waitForServiceSearchToEnd()");
	    // Forced true so that a caller of this method never sees the search as still running.
	    inquiryDone = true;
	}
    }

    /* (non-Javadoc)
     * @see com.ixrilia.zc.IDeviceSearch#getStreamConnectorList()
     */
    public Vector<IStreamConnector> getStreamConnectorList() {
	return streamConnectorList;
    }

    /* (non-Javadoc)
     * @see com.ixrilia.zc.IDeviceSearch#cancel()
     */
    public void cancel() throws IOException {
	Log.d(TAG, "cancel()");
	adapter.cancelDiscovery();
	// Set here directly, so it does not depend on a finished broadcast arriving.
	inquiryDone = true;
    }

    /* (non-Javadoc)
     * @see com.ixrilia.zc.IDeviceSearch#isSearching()
     */
    public boolean isSearching() {
	Log.d(TAG, "isSearching()");
	return adapter.isDiscovering();
    }
}
