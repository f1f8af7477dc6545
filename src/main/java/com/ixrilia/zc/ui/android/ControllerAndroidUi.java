package com.ixrilia.zc.ui.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixrilia.zc.Controller;
import com.ixrilia.zc.DeviceFactory;
import com.ixrilia.zc.IDeviceSearch;
import com.ixrilia.zc.IProgressMonitor;
import com.ixrilia.zc.IStreamConnector;

import java.io.IOException;
import java.util.Vector;

/**
 * The dialogs that find, pick and connect a controller. Built with the Application, it follows
 * the resumed activity and shows its dialog there; a dialog due while no activity is resumed
 * waits for the next one. The search and the connection run on worker threads, and all dialog
 * work is posted to the main thread.
 */
public class ControllerAndroidUi implements Application.ActivityLifecycleCallbacks, IProgressMonitor {

    /**
     * Builds one dialog for an activity, so it can be built again for the next one.
     */
    private interface Step {
	Dialog create(Activity activity);
    }

    private final Controller controller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The resumed activity, or null.
     */
    private Activity activity;
    /**
     * The dialog on screen and the step it came from; a step without a dialog waits for an
     * activity. Both are null once the user closed the dialog.
     */
    private Dialog dialog;
    private Step step;
    /**
     * True while a search or a connection runs, so EntryPoint's second call (onCreate, then
     * onResume) starts nothing.
     */
    private volatile boolean busy;

    public ControllerAndroidUi(Context context, Controller controller) {
	this.controller = controller;
	((Application) context).registerActivityLifecycleCallbacks(this);
    }

    /**
     * Search for controllers with a progress dialog, then let the user pick one to connect.
     */
    public void startConnectionProcess() {
	if (busy) {
	    return;
	}
	busy = true;
	setMessage("Searching for controllers");
	new Thread() {
	    public void run() {
		IDeviceSearch search = DeviceFactory.getDeviceSearch();
		try {
		    search.findDevices(ControllerAndroidUi.this);
		    showControllers(search.getStreamConnectorList());
		} catch (IOException | RuntimeException e) {
		    busy = false;
		    showMessage("Controller search failed");
		}
	    }
	}.start();
    }

    /**
     * Connect when disconnected, disconnect when connected.
     */
    public void showControllerMenu() {
	if (!controller.isConnected()) {
	    startConnectionProcess();
	    return;
	}
	new Thread() {
	    public void run() {
		try {
		    controller.disconnect();
		    showMessage("Controller disconnected");
		} catch (IOException e) {
		    showMessage("Could not disconnect the controller");
		}
	    }
	}.start();
    }

    /**
     * Shows the progress dialog with this message; the device search calls it from its thread.
     */
    public void setMessage(final String message) {
	handler.post(new Runnable() {
	    public void run() {
		Step s = new Step() {
		    public Dialog create(Activity a) {
			ProgressDialog p = new ProgressDialog(a);
			p.setMessage(message);
			return p;
		    }
		};
		if (dialog instanceof ProgressDialog) {
		    ((ProgressDialog) dialog).setMessage(message);
		    step = s;
		} else {
		    show(s);
		}
	    }
	});
    }

    // Lists the found controllers by name; a pick connects it.
    private void showControllers(final Vector<IStreamConnector> connectors) {
	busy = false;
	if (connectors.isEmpty()) {
	    showMessage("No controllers found");
	    return;
	}
	final String[] names = new String[connectors.size()];
	for (int i = 0; i < names.length; i++) {
	    names[i] = connectors.elementAt(i).getName();
	}
	post(new Step() {
	    public Dialog create(Activity a) {
		return new AlertDialog.Builder(a).setTitle("Choose a controller")
			.setItems(names, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface d, int which) {
				connect(connectors.elementAt(which));
			    }
			}).create();
	    }
	});
    }

    private void connect(final IStreamConnector connector) {
	busy = true;
	setMessage("Connecting to " + connector.getName());
	new Thread() {
	    public void run() {
		String outcome;
		try {
		    controller.connect(connector);
		    outcome = "Connected to " + connector.getName();
		} catch (IOException | RuntimeException e) {
		    outcome = "Could not connect to " + connector.getName();
		}
		busy = false;
		showMessage(outcome);
	    }
	}.start();
    }

    private void showMessage(final String message) {
	post(new Step() {
	    public Dialog create(Activity a) {
		return new AlertDialog.Builder(a).setMessage(message).setPositiveButton("OK", null).create();
	    }
	});
    }

    private void post(final Step s) {
	handler.post(new Runnable() {
	    public void run() {
		show(s);
	    }
	});
    }

    // Main thread: replaces the dialog on screen, or keeps the step until an activity resumes.
    private void show(Step s) {
	dismissDialog();
	step = s;
	if (activity != null) {
	    final Dialog d = s.create(activity);
	    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface di) {
		    // Closed by the user, not replaced here.
		    if (dialog == d) {
			dialog = null;
			step = null;
		    }
		}
	    });
	    dialog = d;
	    d.show();
	}
    }

    // Takes the dialog off screen without counting it as closed by the user; the step is kept.
    private void dismissDialog() {
	if (dialog != null) {
	    Dialog old = dialog;
	    dialog = null;
	    old.dismiss();
	}
    }

    public void onActivityResumed(Activity a) {
	activity = a;
	if (step != null) {
	    show(step);
	}
    }

    public void onActivityPaused(Activity a) {
	if (a == activity) {
	    activity = null;
	    dismissDialog();
	}
    }

    public void onActivityCreated(Activity a, Bundle state) {
    }

    public void onActivityStarted(Activity a) {
    }

    public void onActivityStopped(Activity a) {
    }

    public void onActivitySaveInstanceState(Activity a, Bundle state) {
    }

    public void onActivityDestroyed(Activity a) {
    }
}
