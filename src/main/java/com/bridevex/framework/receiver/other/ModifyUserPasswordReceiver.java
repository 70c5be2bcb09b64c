/*
 * Converts each received broadcast into one onResult call on the constructor-supplied listener.
 * The "result" extra is used as is, or replaced by the fixed code "100003" when
 * StringUtils.isNullOrBlank flags it.
 */
package com.bridevex.framework.receiver.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridevex.framework.utils.StringUtils;

public class ModifyUserPasswordReceiver extends BroadcastReceiver{
    public static final String ACTION_NAME = "com.bridevex.framework.receiver.other.modifyuserpassword";
    /**
     * Set only in the constructor; a null listener makes onReceive do nothing.
     */
    private OnModifyUserPasswordListener listener;

    public ModifyUserPasswordReceiver(OnModifyUserPasswordListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null){
            String result = intent.getExtras().getString("result");
            if (StringUtils.isNullOrBlank(result)){
                listener.onResult("100003");
            }else{
                listener.onResult(result);
            }
        }
    }

    public static interface OnModifyUserPasswordListener{

        void onResult(String result);
    }
}
