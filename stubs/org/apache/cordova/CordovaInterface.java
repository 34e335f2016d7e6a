/* Stand-in for the changed Apache Cordova CordovaInterface that this code was written against (its getActivity()
 * gives a support FragmentActivity, and it has getWebActivity()), written for this project. */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/** What plugins see of the host activity. */
public interface CordovaInterface {

    /** Starts an activity whose result goes to the command's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** The plugin that gets the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);

    FragmentActivity getActivity();

    /** The activity that shows the web view. */
    Activity getWebActivity();
}
