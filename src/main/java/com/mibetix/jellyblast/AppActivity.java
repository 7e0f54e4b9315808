/*
 * Runs the game's Cocos2d-x activity. It publishes itself through a static getInstance and
 * forwards each lifecycle callback, plus new intents, activity results, saved state and back
 * presses, to an AppActivityProxyHelper it creates in onCreate. Each forward runs after the
 * superclass call, so the helper acts on state the engine has already updated.
 */
package com.mibetix.jellyblast;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set at the start of onCreate and cleared in onDestroy only if it still points at this
     * activity, so a newer instance that has taken its place is not wiped when the old one is
     * destroyed.
     */
    private static AppActivity _instance = null;

    private AppActivityProxyHelper _proxyHelper;

    public static AppActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any code reached during the engine's setup that calls
        // getInstance already gets this activity.
        _instance = this;
        super.onCreate(savedInstanceState);
        _proxyHelper = new AppActivityProxyHelper(this);
        _proxyHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _proxyHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _proxyHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _proxyHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        _proxyHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _proxyHelper.onDestroy();
        if (_instance == this) {
            _instance = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        _proxyHelper.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        _proxyHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _proxyHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        _proxyHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        _proxyHelper.onBackPressed();
    }
}
