/*
 * Reports a broadcast's result code to the listener supplied at construction, together with the
 * "msisdn" extra when the code is "200". A result flagged by StringUtils.isNullOrBlank is replaced
 * by "100003". That case, and every code other than "200", delivers a null msisdn.
 */
package com.bridevex.framework.receiver.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.utils.StringUtils;

public class RegCheckReceiver extends BroadcastReceiver{
    public static final String ACTION_NAME = "com.bridevex.framework.receiver.other.regcheck";
    private OnRegCheckListener listener;

    public RegCheckReceiver(OnRegCheckListener listener){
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
                // String.equals is exact, so a value such as " 200" does not match and arrives
                // with a null msisdn.
                if (result.equals("200")){
                    String msisdn = bundle.getString("msisdn");
                    listener.onResult(result, msisdn);
                }else{
                    listener.onResult(result, null);
                }
            }
        }
    }

    public static interface OnRegCheckListener{

        void onResult(String result, String msisdn);
    }
}
