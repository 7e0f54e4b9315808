/*
 * Chooses and starts a carrier payment SDK when the process starts, based on the package name and
 * the SIM operator. attachBaseContext runs first: it reads the operator and decides whether to
 * call Helper.install, recording that decision in _useMM. onCreate then uses _operator and _useMM
 * to choose between initialising the Unicom SDK and loading the megjb native library plus stopping
 * the SecurityServiceFramework service. The tmgp package skips the operator lookup and keeps the
 * default operator; it and com.mibetix.jellyblast do nothing in onCreate.
 */
package com.mibetix.jellyblast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.secneo.mmb.Helper;
import com.unicom.dcLoader.Utils;
import com.unicom.wostore.unipay.paysecurity.SecurityServiceFramework;

import java.io.IOException;
import java.io.InputStream;

public class JellyApplication extends Application {
    final String TAG = "JellyApplication";
    private String _packageName;
    /**
     * Kept unchanged when the operator lookup is skipped or throws.
     */
    private String _operator = "46000";
    private Boolean _useMM = false;
    private Context _context;

    /**
     * Reads an int from the Cocos2dxPrefsFile preferences. It returns defaultValue when the key is
     * absent, and -1 only when the read throws.
     */
    private int getIntegerForKey(String key, int defaultValue) {
        Log.e(TAG, "getIntegerForKey(), key= " + key);
        int result = -1;

        try {
            SharedPreferences settings = _context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            result = settings.getInt(key, defaultValue);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Parses the whole __mm.inf asset as an int after trimming whitespace. A missing asset or
     * non-numeric content yields 0, so only content equal to 1 counts in attachBaseContext.
     */
    private int getMMValue() {
        int result = 0;

        try {
            InputStream is = getAssets().open("__mm.inf");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = Integer.parseInt((new String(buffer)).trim());
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getMMValue(): " + result);
        return result;
    }

    private void initAndGameSDK() {
        Log.e(TAG, "initAndGameSDK() start, _useMM=" + _useMM);
        try {
            System.loadLibrary("megjb");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.e(TAG, "initAndGameSDK() end");
    }

    private void initUnicomSDK() {
        Log.e(TAG, "initUnicomSDK() start");
        try {
            // The result listener is empty, so payment results delivered to it are dropped.
            Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
                @Override
                public void PayResult(String paycode, int flag, int flag2, String error) {
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.e(TAG, "initUnicomSDK() end");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.e(TAG, "attachBaseContext(): 0");
        _context = base;

        _packageName = base.getPackageName();

        if (!"com.tencent.tmgp.jellyblast".equals(_packageName)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
                _operator = telephonyManager.getSimOperator();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            Log.e(TAG, "attachBaseContext(): operator=" + _operator);

            // Helper is installed if any of these holds: the package is com.mibetix.jellyblast;
            // the asset value is 1; or the package is neither unicom nor gamebase, the SIM is
            // China Mobile and the stored ChinaMobile value is 0. A missing ChinaMobile value
            // defaults to 1, so it does not install. Evaluation short-circuits, so the asset is
            // read only when the first test fails.
            if ("com.mibetix.jellyblast".equals(_packageName) || 
                getMMValue() == 1 || 
                (!"com.mibetix.jelly.unicom".equals(_packageName) &&
                "com.mibetix.jelly.gamebase".equals(_packageName) == false &&
                JellyConstants.isChinaMobile(_operator) == true &&
                getIntegerForKey("ChinaMobile", 1) == 0)) {
                Helper.install(JellyApplication.this);
                _useMM = true;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate(): start");

        // Re-reads the context and package name, because attachBaseContext set these fields from
        // the base context.
        _context = getApplicationContext();

        _packageName = _context.getPackageName();

        if ("com.mibetix.jellyblast".equals(_packageName) || "com.tencent.tmgp.jellyblast".equals(_packageName)) {
            // do nothing
        } else {
            // The unicom package, or a China Unicom SIM outside gamebase, gets the Unicom SDK and
            // skips the library load and the service stop.
            if ("com.mibetix.jelly.unicom".equals(_packageName) || 
                    ("com.mibetix.jelly.gamebase".equals(_packageName) == false && JellyConstants.isChinaUnicom(_operator) == true)) {
                initUnicomSDK();
            } else {
                // The unicom package never reaches this line, so its test here is always true. The
                // library loads for gamebase, or for a China Mobile SIM when Helper was not
                // installed.
                if ("com.mibetix.jelly.gamebase".equals(_packageName) || 
                !"com.mibetix.jelly.unicom".equals(_packageName) && JellyConstants.isChinaMobile(_operator) == true && _useMM == false) {
                    initAndGameSDK();
                }

                try {
                    // Runs in this branch whether or not the library loaded. A false result means
                    // no matching service was running.
                    Intent intent = new Intent(_context, SecurityServiceFramework.class);
                    boolean result = _context.stopService(intent);
                    Log.e(TAG, "Service Stop Result:" + result);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }
}
