package com.bridevex.dingweiqinren;

import android.app.Activity;

/**
 * 应用内普通界面的基类（FirstActivity、ZoneActivity、设置等界面）。
 * The subclasses use only the plain Activity API, so nothing is added here.
 */
public class AppActivity extends Activity {
}
