/*
 * Builds Android drawables from assets files or color strings, and converts between dp and pixels.
 * The single-path getDrawable decodes an asset into a nine-patch or plain bitmap drawable. The
 * three-path overload calls it once per state and combines the results into a state list. The
 * color overload builds a bordered, rounded shape without touching assets.
 */
package com.bridevex.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 适用于纯色图,NinePatch图,普通图,以及selector四种情况
 *
 */
public class DrawableUtils{
	/**
	 * 从assets读取图片资源,NinePatch图生成NinePatchDrawable,其他生成BitmapDrawable
	 * @param context context上下文
	 * @param resourceId assets中的图片资源路径
	 * @return 读取失败时返回null
	 */
	public static  Drawable getDrawable(Context context,String resourceId){
		// Stays null when opening or reading the asset throws IOException, and that null is what
		// the caller gets back.
		Drawable drawable=null;
		try {
			InputStream input=context.getAssets().open(resourceId);
			// The buffer is sized from available() and filled by a single read call before the
			// bytes are decoded.
			byte[] buffer=new byte[input.available()];
			input.read(buffer);
			input.close();
			Bitmap bitmap=BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			// A decoded bitmap carries a chunk only when the source image was compiled as a
			// nine-patch; otherwise the plain bitmap branch runs.
			if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())){
				NinePatchChunk npc = NinePatchChunk.deserialize(bitmap.getNinePatchChunk());
				// The chunk's padding values are passed on, so content placed inside the drawable
				// keeps the nine-patch padding.
				drawable=new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), npc.mPaddings, "");
			}else{
				drawable=new BitmapDrawable(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * 生成Normal图,Select图的selector
	 * @param context context上下文
	 * @param normalResourceId 普通状态下的图片资源,可以是纯色图,NinePatch图,普通图
	 * @param selectResourceId 触发状态下的图片资源,可以是纯色图,NinePatch图,普通图
	 * @return
	 */
	public static  Drawable getDrawable(Context context,String normalResourceId,String selectResourceId,String disableResourceId){
		Drawable normalDrawable=getDrawable(context, normalResourceId);
		Drawable selectDrawable=getDrawable(context, selectResourceId);
		Drawable disableDrawable=getDrawable(context, disableResourceId);
		StateListDrawable stateListDrawable=new StateListDrawable();
		// StateListDrawable uses the first entry whose states all match. Pressed, selected and
		// focused are therefore checked before disabled, so a focused disabled view still shows
		// the select image.
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_window_focused}, selectDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed,-android.R.attr.state_focused}, selectDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectDrawable);
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
		// The empty state set matches every state, so the normal image must be added last as the
		// fallback.
		stateListDrawable.addState(new int[]{}, normalDrawable);
		return stateListDrawable;
	}
	
	/**
	 * 通过边框色,填充色,边框宽度,角弧度生成Drawable
	 * @param bgColor 填充色,如: #ff0000
	 * @param strokeWidth 边框宽度
	 * @param strokeColor 边框色,如: #ff0000
	 * @param cornerRadius 角弧度(为0时,UI会显示为直角)
	 * @return
	 */
	public static Drawable getDrawable(String bgColor,int strokeWidth,String strokeColor,int left,int top,int right,int bottom,float cornerRadius){
		GradientDrawable drawable = new GradientDrawable();
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
		// one without the leading '#'.
		drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
		drawable.setColor(Color.parseColor(bgColor));
		drawable.setBounds(left, top, right, bottom);
		// A radius of 0 draws square corners.
		drawable.setCornerRadius(cornerRadius);
		return drawable;
	}
	
	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static  int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest value for non-negative input. For
		// example, 3dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	 */
	public static  int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse. For example, 5px at density 1.5 gives 3.33 + 0.5,
		// which truncates to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
