/*
 * Implemented by the Context given to LocateTask, which casts it to this type.
 */
package com.bridevex.dingweiqinren.interfaces;

/** 定位历史改变接口
*<pre><b>description:</b><i>当历史数据库新插入一条数据时，调用此方法  提醒列表更新</i></pre>
 */
public interface IHistroyChanged {
	public void freshHistroy();
}
