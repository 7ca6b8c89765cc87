/*
 * Passes application and activity lifecycle callbacks on to every registered Lifecycle, in the
 * order they were added. Registration goes through addLifecycle on the shared instance, and each
 * dispatch method loops over the same list.
 */
package com.lorberix.app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LifecycleManager{

	/**
	 * Shared instance used for registration and dispatch; the public constructor still allows
	 * separate managers, each with its own list.
	 */
	public static LifecycleManager instance = new LifecycleManager();
	/**
	 * There is no removal or duplicate check, so an object added twice gets every callback twice.
	 */
	private List<Lifecycle> lifecycles = new ArrayList<>();
	
	public LifecycleManager(){}
	
	public void addLifecycle(Lifecycle lifecycle){
		lifecycles.add(lifecycle);
		Log.i("LorbeRix-t2-EDLOG","Lifecycle      = "+lifecycle.getClass().toString() );
	}
	
	public void AppOnCreate(Application app){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.AppOnCreate(app);
		}
	}
	
	public void onCreate(Activity activity){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.onCreate(activity);
		}
	}
	
	public void onDestroy(){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.onDestroy();
		}
	}
	public void onPause(){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.onPause();
		}
	}
	public void onResume(){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.onResume();
		}
	}
	public void onStart(){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.onStart();
		}
	}
	public void onStop(){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.onStop();
		}
	}
	public void onRestart(){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.onRestart();
		}
	}
	public void onNewIntent(Intent intent){
		for(Lifecycle lifecycle: lifecycles){
			lifecycle.onNewIntent(intent);
		}
	}

    /**
     * Passes the same three values unchanged to each listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        for(Lifecycle lifecycle: lifecycles){
            lifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }

}
