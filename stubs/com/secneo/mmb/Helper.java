// Stand-in for the MM billing SDK's protection helper, which the app installs when it bills through MM.
package com.secneo.mmb;

import android.app.Application;
import android.util.Log;

public class Helper {

    public static void install(Application application) {
        Log.d("Helper", "install " + application.getPackageName());
    }
}
