/*
 * Runs a callback for a fragment. On HONEYCOMB and later it runs only if the fragment is added and
 * the activity is non-null; on older versions it always runs, and an IllegalStateException thrown
 * by the callback is swallowed.
 */
package com.lormevan.extended;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.Fragment;

public class FragmentPostExecuter {
    public static void execute (Activity activity, Fragment fragment, FragmentAddedCallback callback){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (fragment.isAdded() && activity != null) {
               callback.check();
            }
        }
        else {
            try {
                callback.check();
            }catch (IllegalStateException e) {
                return;
            }
        }
    }
}
