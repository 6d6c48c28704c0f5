/*
 * Exposes two JavaScript calls that start and stop NfcService. Starting builds an access-code
 * string and passes it to the service as the "accessCode" extra. The context sits in a static
 * field set by the constructor, which both calls need.
 */
package com.pridero;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class NfcModule extends ReactContextBaseJavaModule {

    private static final String TAG = "PrideroService";
    private static ReactApplicationContext reactContext;

    public NfcModule(ReactApplicationContext context){
        super(context); 
        reactContext = context;
    }

    @ReactMethod
    public void fillAndStartEmulation(String code) {
        Log.d(TAG, "Starting emulation: " + code);
        // Every "#" is removed before the prefix is added, so "12#34" becomes "fmecs1234",
        // followed by " on " and the timestamp.
        String result = "fmecs" + code.replace("#", "");
        result += " on " + this.getTimestamp();
        Intent intent = new Intent(reactContext.getApplicationContext(), NfcService.class);
        intent.putExtra("accessCode", result);
        reactContext.getApplicationContext().startService(intent);
    }

    @ReactMethod
    public void stopEmulation() {
        Log.d(TAG, "Stoping emulation");
        Intent intent = new Intent(reactContext.getApplicationContext(), NfcService.class);
        reactContext.getApplicationContext().stopService(intent);
    }

    @Override
    public String getName() {
        return "NfcModule";
    }

    public String getTimestamp() {
        // Both branches give the same "year.month.day hour:minute:second" form in the device's
        // default zone, and java.time is used only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu.MM.dd HH:mm:ss");
            return now.format(formatter);
        } else
            return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
    }

}
