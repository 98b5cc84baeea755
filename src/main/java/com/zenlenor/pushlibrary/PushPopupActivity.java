package com.zenlenor.pushlibrary;

import android.app.Activity;

/**
 * The popup that an advanced push opens.
 */
public class PushPopupActivity extends Activity {
}
