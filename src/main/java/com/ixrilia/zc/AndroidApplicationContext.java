package com.ixrilia.zc;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application the library works in; init must be called before a device search.
 */
public class AndroidApplicationContext {

    private static AndroidApplicationContext instance;

    private final Application application;

    private AndroidApplicationContext(Application application) {
	this.application = application;
    }

    /**
     * Set the application; a later call replaces the earlier one.
     *
     * @return the instance for this application.
     */
    public static AndroidApplicationContext init(Application application) {
	instance = new AndroidApplicationContext(application);
	return instance;
    }

    /**
     * @return the instance set by init, or null before it.
     */
    public static AndroidApplicationContext getInstance() {
	return instance;
    }

    public Context getContext() {
	return application;
    }
}
