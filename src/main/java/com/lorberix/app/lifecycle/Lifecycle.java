package com.lorberix.app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * A receiver of the app and activity lifecycle calls that LifecycleManager forwards. Each call
 * does nothing unless a subclass overrides it.
 */
public abstract class Lifecycle {

	/**
	 * Registers this instance with LifecycleManager.instance. Each call adds it again.
	 */
	public void Add2LifecycleManager() {
		LifecycleManager.instance.addLifecycle(this);
	}

	public void AppOnCreate(Application app) {}

	public void onCreate(Activity activity) {}

	public void onDestroy() {}

	public void onPause() {}

	public void onResume() {}

	public void onStart() {}

	public void onStop() {}

	public void onRestart() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
