/* Stand-in for the service-number chat screen, a part of the larger program that the first commit doesn't
   hold: MideaCommonPlugin's openServiceNo starts it for a result (extra "sid"; result extra "msg").
   Intent-only target: nothing is shown, the job's result is the intent it is started with. */
package com.branoro.serviceno;

import android.app.Activity;

public class ServiceChatActivity extends Activity {
}
