/*
 * Forwards a broadcast's "result" extra to the listener given at construction, passing the fixed
 * code "100003" instead when StringUtils.isNullOrBlank flags the extra.
 */
package com.bridevex.framework.receiver.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridevex.framework.utils.StringUtils;

public class ImageCodeCheckReceiver extends BroadcastReceiver{
    public static final String ACTION_NAME = "com.bridevex.framework.receiver.other.imagecodecheck";
    private OnImageCodeCheckListener listener;

    public ImageCodeCheckReceiver(OnImageCodeCheckListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is ignored; otherwise exactly one onResult call is made
        // per broadcast.
        if (listener != null){
            String result = intent.getExtras().getString("result");
            if (StringUtils.isNullOrBlank(result)){
                listener.onResult("100003");
            }else{
                listener.onResult(result);
            }
        }
    }

    public static interface OnImageCodeCheckListener{

        void onResult(String result);
    }
}
