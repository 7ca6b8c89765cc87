/*
 * Forwards each lifecycle callback of the Unity player activity to the shared
 * LifecycleManager.instance. The forward always comes after the superclass call, so the Unity
 * player handles the event first.
 */
package com.lorberix.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorberix.app.activity.unity.UnityPlayerActivity;
import com.lorberix.app.lifecycle.LifecycleManager;

public class StartGameActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity reference is handed over only here; the other callbacks pass no activity,
        // only the intent or result values where the callback has them.
        LifecycleManager.instance.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifecycleManager.instance.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleManager.instance.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleManager.instance.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleManager.instance.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleManager.instance.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LifecycleManager.instance.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LifecycleManager.instance.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data go through unchanged.
        LifecycleManager.instance.onActivityResult(requestCode, resultCode, data);
    }
}
