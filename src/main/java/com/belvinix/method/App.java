/*
 * Keeps the running Application in a static field so code holding no Context can still reach one
 * through context(), which returns null until onCreate has run.
 */
package com.belvinix.method;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局 Context
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context context() {
        return instance;
    }
}
