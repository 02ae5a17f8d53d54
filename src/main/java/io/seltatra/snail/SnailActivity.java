package io.seltatra.snail;

import android.app.Activity;

/**
 * Base class of the app's plain screens.
 */
public class SnailActivity extends Activity {
}
