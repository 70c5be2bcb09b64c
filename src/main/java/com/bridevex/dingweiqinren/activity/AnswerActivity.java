/*
 * Activity group that only runs the base creation, adding no views or behaviour.
 */
package com.bridevex.dingweiqinren.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

public class AnswerActivity extends ActivityGroup 
{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    }
}
