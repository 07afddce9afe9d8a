package com.lanlatia.Core;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class CoreActivity extends Activity {
}
