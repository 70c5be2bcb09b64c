/*
 * Builds a fade-out that waits 2 s, goes from fully opaque to fully transparent over 3 s, and then
 * hides every view given to the constructor. Only the AnimationSet carries the listener, so the
 * views are hidden only when the set from getAnimSet is the one started; the bare AlphaAnimation
 * just fades.
 */
package com.bridevex.dingweiqinren.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * 动画效果类
 *
 *
 */
public class AnimationUtil
{
	private AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
	private AnimationSet animSet = new AnimationSet(true);

	/**
	 * 构造函数，动画结束后隐藏传入的视图
	 */
	public AnimationUtil(final View... views)
	{
		anim.setDuration(3000);// 动画持续时间,单位毫秒
		anim.setStartOffset(2000);//动画延迟时间，单位毫秒
		animSet.addAnimation(anim);
		animSet.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				for (View view : views)
				{
					// INVISIBLE keeps each view's layout space, so surrounding views do not shift
					// when the fade ends.
					view.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	/**
	 * 获取透明渐变动画
	 * 
	 * @return
	 */
	public AlphaAnimation getAnim()
	{
		return anim;
	}

	/**
	 * 获取透明渐变动画集
	 * 
	 * @return
	 */
	public AnimationSet getAnimSet()
	{
		return animSet;
	}

}
