/*
 * Delivers a broadcast's outcome as a result code plus an optional image code to the listener
 * given at construction. The "result" extra is read first. A value flagged by
 * StringUtils.isNullOrBlank becomes "100003" with no image code. Only a result equal to "200"
 * causes the "vercode" extra to be read and passed along.
 */
package com.bridevex.framework.receiver.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.utils.StringUtils;

public class GetImageCodeReceiver extends BroadcastReceiver {
    public static final String ACTION_NAME = "com.bridevex.framework.receiver.other.getimagecode";
    private OnGetImageCodeListener listener;

    public GetImageCodeReceiver(OnGetImageCodeListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null){
            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");
            if (StringUtils.isNullOrBlank(result)){
                listener.onResult("100003", null);
            }else{
                // Any other non-blank code is forwarded unchanged with a null image code.
                if (result.equals("200")){
                    String imageCode = bundle.getString("vercode");
                    listener.onResult(result, imageCode);
                }else{
                    listener.onResult(result, null);
                }
            }
        }
    }

    public static interface OnGetImageCodeListener{

        void onResult(String result, String imageCode);
    }
}
