// Stand-in for AndroidAutoLayout's AutoLayoutActivity (com.zhy; not the real library, which no
// registry serves). The app only needs an Activity base here, so it is a plain Activity that adds nothing.
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
