/*
 * Application subclass whose startup runs only the default platform initialization.
 */
package com.dx.swzg;

import android.app.Application;

public class DxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
