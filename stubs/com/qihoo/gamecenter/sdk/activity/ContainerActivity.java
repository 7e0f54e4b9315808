// Stand-in for the 360 game SDK's ContainerActivity, the screen of its payment, invite and share.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
