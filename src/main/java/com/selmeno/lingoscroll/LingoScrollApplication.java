/*
 * Runs once when the app process starts. It registers Message and Device as Parse subclasses, then
 * initialises Parse with the app id, client key and server from string resources. Last, it sets
 * the translation service's base URL.
 */
package com.selmeno.lingoscroll;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.selmeno.lingoscroll.data.TranslationAPI;
import com.selmeno.lingoscroll.model.Device;
import com.selmeno.lingoscroll.model.Message;

/**
 * Registers the Parse classes and points Parse and the translation service at the servers that
 * res/values/settings.xml names.
 */
public class LingoScrollApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(Device.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        // Setting the URL also drops any cached Retrofit interface, so the next getInterface
        // builds one against this URL.
        TranslationAPI.setBaseUrl(getString(R.string.translation_base_url));
    }
}
