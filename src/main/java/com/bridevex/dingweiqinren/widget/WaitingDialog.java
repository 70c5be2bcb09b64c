/*
 * Shows a non-cancelable waiting dialog from a custom layout whose image spins endlessly. onCreate
 * styles the window and inflates the layout, show builds the rotation lazily and starts it, and
 * dismiss drops it so the next show rebuilds it. The static showDialog helpers create and show one
 * in a single call.
 */
package com.bridevex.dingweiqinren.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bridevex.dingweiqinren.R;

public class WaitingDialog extends ProgressDialog {

	private ImageView waitBar;
	
	private RotateAnimation progressAnim;

	public WaitingDialog(Context context) {
		this(context, R.style.MyDialog);
	}

	public WaitingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){

		Window mWindow = getWindow() ;
        WindowManager.LayoutParams wl = mWindow.getAttributes() ;
		wl.dimAmount = 0 ; // 去掉背景的灰色
        wl.alpha = 1f; // 不透明
        wl.gravity = Gravity. CENTER ;
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT ; // 宽度
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT ; // 高度
        mWindow.setAttributes(wl) ;
		
		super.onCreate(savedInstanceState);
		
		setCancelable(false);
		
		setContentView(R.layout.dialog_waiting);
		waitBar = (ImageView) this.findViewById(R.id.bar_waiting);
	}
	
	public void setWaitingContent(String content){
	}
	
	
	
	@Override
	public void show() {
		// super.show must come first: it runs onCreate on the first show, which is where waitBar
		// is found.
		super.show();
		if(progressAnim==null){
			// Measuring with UNSPECIFIED gives the image's natural size, which places the rotation
			// pivot at its centre; one full turn takes 3 seconds at constant speed.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
			waitBar.measure(w, h);  
			final float height = waitBar.getMeasuredHeight();  
			final float width = waitBar.getMeasuredWidth();  
			Log.e("test", "------------width="+width+", height="+height+"--------------");
			progressAnim = new RotateAnimation(0f, 360F,  
					width/2, height/2); 
			progressAnim.setDuration(3000L);
			progressAnim.setRepeatMode(Animation.RESTART);
			progressAnim.setRepeatCount(Animation.INFINITE);
			progressAnim.setInterpolator(new LinearInterpolator());
		}
		waitBar.startAnimation(progressAnim);
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the animation makes the next show measure the image again and build a new one.
		progressAnim = null;
	}

	public static WaitingDialog showDialog(Context context) {
		return showDialog(context, "");
	}

	public static WaitingDialog showDialog(Context context, String text) {
		WaitingDialog dialog = new WaitingDialog(context);
		// Any exception from showing is printed and the dialog is still returned, so callers get
		// an object even when it never appeared.
		try {
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
			dialog.setWaitingContent(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}
	

}
