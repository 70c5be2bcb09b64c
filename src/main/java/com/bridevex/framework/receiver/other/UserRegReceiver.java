/*
 * Passes the "result" extra of each broadcast to the listener set in the constructor, or the fixed
 * code "100003" when StringUtils.isNullOrBlank flags the extra. Nothing happens when the listener
 * is null.
 */
package com.bridevex.framework.receiver.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridevex.framework.utils.StringUtils;

public class UserRegReceiver extends BroadcastReceiver{
    public static final String ACTION_NAME = "com.bridevex.framework.receiver.other.userreg";
    private OnUserRegListener listener;

    public UserRegReceiver(OnUserRegListener listener){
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

    /**
     * Receives either the broadcast's own result string or the substitute "100003", never both.
     */
    public static interface OnUserRegListener{

        void onResult(String result);
    }
}
