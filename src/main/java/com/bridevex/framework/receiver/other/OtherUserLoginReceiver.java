/*
 * Splits a broadcast's outcome across two listener callbacks. onReceive reads the "result" extra.
 * A value flagged by StringUtils.isNullOrBlank is reported through onError as "100003", and any
 * other value besides "200" goes to onError unchanged. Only "200" leads to reading the
 * "x-session-id" and "endtime" extras and calling onLogin with them.
 */
package com.bridevex.framework.receiver.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.utils.StringUtils;

public class OtherUserLoginReceiver extends BroadcastReceiver{

    public static final String ACTION_NAME = "com.bridevex.framework.receiver.other.userlogin";
    private OnOtherUserLoginListener listener;

    public OtherUserLoginReceiver(OnOtherUserLoginListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null){
            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");
            if (StringUtils.isNullOrBlank(result)){
                listener.onError("100003");
            }else{
                if (result.equals("200")){
                    // Both extras are passed through exactly as read; Bundle.getString yields null
                    // for either one the broadcast omitted, and onLogin still runs.
                    String sessionId = bundle.getString("x-session-id");
                    String endTime = bundle.getString("endtime");
                    listener.onLogin(sessionId, endTime);
                }else{
                    listener.onError(result);
                }
            }
        }
    }

    /**
     * For each broadcast, exactly one of these two methods is called, and only when a listener was
     * supplied.
     */
    public static interface OnOtherUserLoginListener{

        void onError(String result);

        void onLogin(String sessionid, String endTime);
    }
}
