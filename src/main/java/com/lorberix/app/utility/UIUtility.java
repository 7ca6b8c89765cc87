/*
 * Shows short toasts and a single non-cancelable progress dialog, posting each change to the given
 * activity's UI thread. The dialog lives in one static field that the show and hide calls share.
 */
package com.lorberix.app.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class UIUtility {
    private static ProgressDialog mToolProgress=null;
    /**
     * 显示提示Toast
     * @param activity
     * @param tip
     */
    public static void showToolTip(final Activity activity,final String tip){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,tip,Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToolProgress(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the stored dialog, so one still shown is dismissed first and
                // hideToolProgress leaves none behind.
                if(mToolProgress!=null)
                    mToolProgress.dismiss();
                mToolProgress =new ProgressDialog(activity);
                // Not cancelable, so only hideToolProgress or a later showToolProgress call
                // removes it.
                mToolProgress.setCancelable(false);
                mToolProgress.show();
            }
        });
    }

    public static void hideToolProgress(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field keeps its dialog after dismissal, so a repeated hide just dismisses
                // the same dialog again.
                if(mToolProgress!=null)
                    mToolProgress.dismiss();
            }
        });
    }
}
