// Stand-in for the cocos2d-x engine's activity: the engine and its GL view are not part of this
// repository. It only readies Cocos2dxHelper, as the engine does before the game runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
