/*
 * Holds one application-wide controller connection. At process start it initialises the controller
 * library, builds one Controller and its Android UI, and registers itself for status and button
 * callbacks. Other code reaches the shared controller and UI through the two getters, which return
 * null before onCreate runs; getController also returns null after onTerminate. Library callbacks
 * hand work to a Handler, so that work runs on the Handler's thread.
 */
package au.com.norlenex.mine;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.ixrilia.zc.AndroidApplicationContext;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.event.BatteryEvent;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.ControllerEvent;
import com.ixrilia.zc.event.DisconnectEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.event.IStatusListener;
import com.ixrilia.zc.ui.android.ControllerAndroidUi;

import java.io.IOException;

/**
 * Main application class to implement Ixrilia functionality
 *
 */
public class ZSpyApplication extends Application implements IStatusListener, IButtonListener {

    private Controller              controller;
    private ControllerAndroidUi     controllerUi;
    private AndroidApplicationContext context;
    /**
     * Built during construction, so it binds to the Looper of the constructing thread; posted
     * Runnables run there one at a time, in posting order.
     */
    private final Handler           uiCallback = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize the Ixrilia library before doing anything else
        context = AndroidApplicationContext.init(this);

        // create controller object using connection index 1
        controller = new Controller( 1 );
        // create controller ui object for getting user input
        controllerUi = new ControllerAndroidUi( this , controller );

        // Listeners are added only after controller and controllerUi are assigned, so no callback
        // can reach this object with either field still unset.
        controller.addStatusListener( this );
        controller.addButtonListener( this );
    }

    @Override
    public void onTerminate() {
        // A failed disconnect is swallowed so the field is still cleared and the base class
        // teardown still runs.
        try {            
            controller.disconnect();
        } catch (IOException e) {            
        }
        controller = null;
        super.onTerminate();
    }

    public Controller getController() {
        return controller;
    }

    public ControllerAndroidUi getControllerUi() {
        return controllerUi;
    }

    @Override
    public void connected( ControllerEvent event ) {
        event.getController().getConfiguration();
        uiCallback.post( new Runnable() {
            @Override
            public void run() {
            }
        } );
        PowerManager manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void disconnected( DisconnectEvent event ) {
        uiCallback.post( new Runnable() {
            @Override
            public void run() {
            }
        } );    
    }

    @Override
    public void batteryUpdate( BatteryEvent event ) {
    }

    @Override
    public void buttonPressed( ButtonEvent event ) {
        uiCallback.post( new Runnable() {
            @Override
            public void run() {
            }
        } );
    }

    @Override
    public void buttonReleased( ButtonEvent event ) {
        uiCallback.post( new Runnable() {
            @Override
            public void run() {
            }
        } );
    }

}
