/*
 * Relays the "result" extra of an incoming broadcast to the listener passed in the constructor,
 * replacing a value that StringUtils.isNullOrBlank flags with the fixed code "100003".
 */
package com.bridevex.framework.receiver.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridevex.framework.utils.StringUtils;

public class GetSMSCodeReceiver extends BroadcastReceiver{
    /**
     * onReceive never compares the intent's action with this value, so only the registration
     * filter decides which broadcasts arrive here.
     */
    public static final String ACTION_NAME = "com.bridevex.framework.receiver.other.getsmscode";
    private OnGetSMSCodeListener listener;

    public GetSMSCodeReceiver(OnGetSMSCodeListener listener){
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

    public static interface OnGetSMSCodeListener{

        void onResult(String result);
    }
}
