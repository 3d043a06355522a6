package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for the game SDK's screen Activity; the intent's function_code names the screen.
 */
public class ContainerActivity extends Activity {
}
