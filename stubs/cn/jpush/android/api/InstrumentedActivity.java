// Stand-in for the JPush push SDK's InstrumentedActivity (not the real SDK, which no registry serves).
// The real class is the SDK's Activity base; here it is a plain Activity that adds nothing.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
