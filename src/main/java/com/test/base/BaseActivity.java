/*
 * Activity subclass that adds nothing to Activity.
 */
package com.test.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
