/*
 * An ActivityGroup that runs only the default creation and sets no content.
 */
package com.bridevex.dingweiqinren.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

public class QuestionActivity extends ActivityGroup {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
