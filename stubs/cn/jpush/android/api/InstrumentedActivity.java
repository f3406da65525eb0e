/*
 * Plain stand-in for the JPush push service SDK (cn.jpush.android.api), which is not rebuilt here:
 * the SDK's Activity base class; here a plain Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
