/*
 * Turns a broadcast into one callback on the listener passed to the constructor. onReceive reads
 * the "result" extra and passes it on, substituting the fixed code "100003" whenever
 * StringUtils.isNullOrBlank flags the extra.
 */
package com.bridevex.framework.receiver.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridevex.framework.utils.StringUtils;

public class FindUserPasswordReceiver extends BroadcastReceiver{
    /**
     * Action string for registering this receiver; onReceive never checks the intent's action, so
     * filtering depends on how the receiver is registered.
     */
    public static final String ACTION_NAME = "com.bridevex.framework.receiver.other.finduserpassword";
    private OnFindUserPasswordListener listener;

    public FindUserPasswordReceiver(OnFindUserPasswordListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the broadcast is dropped without reading any extras.
        if (listener != null){
            String result = intent.getExtras().getString("result");
            if (StringUtils.isNullOrBlank(result)){
                listener.onResult("100003");
            }else{
                listener.onResult(result);
            }
        }
    }

    public static interface OnFindUserPasswordListener{

        void onResult(String result);
    }
}
