/*
 * Shows one of two member lists, chosen by the i_other_locate extra: numbers the user can locate,
 * or numbers that locate the user. HttpTask waits on a background thread for
 * PublicUtil.hasFamilyNumberChanged to leave 0, then loads the list from LocationUtil and hands it
 * to ListAdapter. In the first mode a tapped row's number is returned as a result or broadcast. In
 * the second, the delete button texts "d" plus the number to the row's src_id. The confirm dialog
 * stores that row in deleteOtherLocate, and SmsReceiver removes it from both lists once delivery
 * is reported.
 */
package com.bridevex.dingweiqinren.activity.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.util.LocationUtil;
import com.bridevex.dingweiqinren.util.PublicUtil;
import com.bridevex.dingweiqinren.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ILocateOthersActivity extends Activity implements View.OnClickListener {
    private Button mBack;
    private ListView mListView;
    private TextView mTitle, mTop;

    private List<Map<String, String>> mList;
    private ListAdapter mAdapter;

    /**
     * Both are read from the intent in onCreate and default to true when the extra is absent;
     * forResult only matters when iLocate is true.
     */
    private boolean iLocate = false, forResult = false;
    private ProgressBar bar;// 进度条

    // 短信发送及投递结果反馈广播
    private SmsReceiver smsReceiver, deliverReceiver;
    /**
     * The same strings serve as the PendingIntent actions in sendSms and the IntentFilter actions
     * in onCreate, so they must stay identical for the reports to reach SmsReceiver.
     */
    private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

    // 删除我定位他命令所用的
    private WaitingDialog waitingDialog;
    /**
     * Holds the row of the most recent confirmed delete; SmsReceiver removes this entry when a
     * delivery report comes back OK.
     */
    private Map<String, String> deleteOtherLocate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.i_locate_activity);
        iLocate = getIntent().getBooleanExtra("i_other_locate", true);
        forResult = getIntent().getBooleanExtra("for_result", true);
        mTop = (TextView) findViewById(R.id.top_title);
        mTitle = (TextView) findViewById(R.id.i_locate_title_txt);
        mListView = (ListView) findViewById(R.id.i_locate_list);
        mBack = (Button) findViewById(R.id.i_locate_back);
        mBack.setOnClickListener(this);
        Resources r = getResources();

        if (iLocate) {
            mTop.setText(r.getString(R.string.str_i_locate));
            // In result mode the generic title is replaced by the selection title.
            if (forResult) {
                mTop.setText("我可直接定位的名单");
            }
        } else {
            mTop.setText(r.getString(R.string.str_other_locate));
        }
        mTitle.setText(R.string.str_yinsi_waiting);
        bar = (ProgressBar) findViewById(R.id.i_locate_bar);
        // The list is loaded only after HttpTask finishes; until then the title shows the waiting
        // text and the progress bar stays visible.
        new HttpTask().execute();
        super.onCreate(savedInstanceState);

        // 注册广播接收器
        IntentFilter mFilter = new IntentFilter(SMS_SEND_ACTIOIN);// 短信发送结果广播
        smsReceiver = new SmsReceiver();
        // Two instances of the same receiver class, one per filter; onReceive tells them apart by
        // the intent action.
        registerReceiver(smsReceiver, mFilter);

        IntentFilter yFilter = new IntentFilter(SMS_DELIVERED_ACTION);// 短信投递结果反馈广播
        deliverReceiver = new SmsReceiver();
        registerReceiver(deliverReceiver, yFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.i_locate_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the two registerReceiver calls in onCreate.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        if (deliverReceiver != null) {
            unregisterReceiver(deliverReceiver);
        }
        super.onDestroy();
    }

    /**
     * Performs no request itself: doInBackground sleeps in one-second steps until the static flag
     * is nonzero, and onPostExecute then builds the list UI on the main thread.
     */
    class HttpTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                while (PublicUtil.hasFamilyNumberChanged == 0) {
                    Thread.sleep(1000);// 等1s
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            bar.setVisibility(View.GONE);
            // -1 means failure and shows only the failure text; any other nonzero value counts as
            // success and loads the list.
            if (PublicUtil.hasFamilyNumberChanged == -1) {
                mTitle.setText(R.string.str_yinsi_failed);
                mTitle.setBackgroundColor(getResources().getColor(R.color.white));
                mListView.setVisibility(View.GONE);
                mTitle.setPadding(20, 20, 20, 20);
            } else {
                LocationUtil lm = new LocationUtil();

                if (iLocate) {
                    mList = lm.getILocateMembers();
                } else {
                    mList = lm.getOtherLocateMembers();
                }

                // A null or empty list switches to the "none" text on a white, padded title and
                // hides the list.
                if (mList != null && mList.size() > 0) {
                    if (iLocate) {
                        mTitle.setText(getString(R.string.str_i_locate_title));
                        if (forResult) {
                            mTitle.setText("您可选择如下号码");
                        }
                    } else {
                        mTitle.setText(getString(R.string.str_other_locate_title));
                        mTitle.setTextColor(getResources().getColor(
                                R.color.white));
                    }
                    mTitle.setBackgroundResource(R.drawable.locate_second_title_bg);
                    mTitle.setPadding(20, 0, 0, 0);
                    mAdapter = new ListAdapter(ILocateOthersActivity.this, mList);
                    mListView.setAdapter(mAdapter);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mTitle.setBackgroundColor(getResources().getColor(
                            R.color.white));
                    mTitle.setPadding(20, 20, 20, 20);
                    if (iLocate) {
                        mTitle.setText(getString(R.string.str_i_locate_title_null));
                    } else {
                        mTitle.setText(getString(R.string.str_other_locate_title_null));
                    }
                    mListView.setVisibility(View.GONE);
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Keeps its own copy of the rows rather than the caller's list. business_type 01 rows come
     * first with repeated numbers dropped, then every 02 row in input order; rows of any other
     * type are left out. For A(01), B(02), A(01) the list becomes A(01), B(02).
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, String>> list;

        private List<Map<String, String>> type01List;
        private List<Map<String, String>> type02List;

        public ListAdapter(Context context, List<Map<String, String>> lists) {
            inflater = LayoutInflater.from(context);
            type01List = new ArrayList<Map<String, String>>();
            type02List = new ArrayList<Map<String, String>>();
            list = new ArrayList<Map<String, String>>();
            // 类型为01的号码去重后排在前面，02的排在后面
            StringBuffer phoneList = new StringBuffer();
            for (Map<String, String> map : lists) {
                if (map.get("business_type").equals("01")) {
                    // phoneList holds "123,456,", and the leading comma gives ",123,456,". A
                    // search for ",23," therefore fails, so only a whole earlier number counts as
                    // a repeat.
                    if (("," + phoneList).contains("," + map.get("number") + ",")) {

                    } else {
                        phoneList.append(map.get("number") + ",");
                        type01List.add(map);

                    }
                } else if (map.get("business_type").equals("02")) {
                    type02List.add(map);
                }
            }
            list.addAll(type01List);
            list.addAll(type02List);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getView reads rows from list directly rather than through getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Removes the first row equal to map (Map equality compares entries) and redraws; called
         * after a delete is delivered.
         */
        public void setList(Map<String, String> map) {
            list.remove(map);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // A recycled row keeps the state set for its previous position, so the branches below
            // set visibility, text and listeners again on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.locate_members_list_item,
                        null);
            }
            RelativeLayout layout = (RelativeLayout) convertView
                    .findViewById(R.id.i_locate_bg);
            RelativeLayout otherLayout = (RelativeLayout) convertView
                    .findViewById(R.id.other_locate_lay);
            // One item layout holds both row designs; the mode shows one and hides the other.
            if (iLocate) {
                layout.setVisibility(View.VISIBLE);
                otherLayout.setVisibility(View.GONE);

                final TextView numberTxt = (TextView) convertView
                        .findViewById(R.id.locate_number);
                TextView nameTxt = (TextView) convertView
                        .findViewById(R.id.locate_name);
                ImageView ilocateType = (ImageView) convertView
                        .findViewById(R.id.ilocate_type);

                Map<String, String> map = list.get(position);
                String number = map.get("number");
                String name = map.get("name");
                String businessType = map.get("business_type");
                // 01 and 02 rows get different icons; the adapter only keeps those two types.
                if (businessType != null && businessType.equals("01")) {
                    ilocateType.setImageResource(R.drawable.other_locate_sjdh_nor);
                } else if (businessType != null && businessType.equals("02")) {
                    ilocateType.setImageResource(R.drawable.other_locate_qqt);
                }

                numberTxt.setText(number);
                nameTxt.setText(name);
                layout.setBackgroundResource(R.drawable.contact_item_selector);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In result mode the number goes back to the caller with result code 102
                        // and the extra "number". Otherwise it is broadcast under the main_locate
                        // action. Both paths then close this screen.
                        if (forResult) {
                            Intent result = new Intent();
                            result.putExtra("number", numberTxt.getText()
                                    .toString());
                            setResult(102, result);
                            finish();
                        } else {
                            Intent intent = new Intent(
                                    "com.bridevex.dingweiqinren.main_locate");
                            intent.putExtra("number", numberTxt.getText()
                                    .toString());
                            sendBroadcast(intent);
                            finish();
                        }
                    }
                });
            } else {
                layout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.VISIBLE);
                final TextView numberTxt = (TextView) convertView
                        .findViewById(R.id.locate_number2);
                TextView nameTxt = (TextView) convertView
                        .findViewById(R.id.locate_name2);
                final Map<String, String> map = list.get(position);
                final String src_id = map.get("src_id");
                final String number = map.get("number");
                String name = map.get("name");
                numberTxt.setText(number);
                nameTxt.setText(name);
                ImageView locateType = (ImageView) convertView
                        .findViewById(R.id.other_locate_type);
                String businessType = map.get("business_type");
                Button delete = (Button) convertView
                        .findViewById(R.id.other_locate_delete);

                // src_id must not be null here. An empty src_id has nowhere to send the delete
                // SMS, so the button is hidden. Views are recycled, so it is shown again otherwise.
                delete.setVisibility(src_id.equals("") ? View.GONE : View.VISIBLE);

                Log.e("src_id", src_id + "--------");
                // 02 rows never get a delete button, even when they have a src_id.
                if (businessType != null && businessType.equals("01")) {
                    locateType.setImageResource(R.drawable.other_locate_sjdh_nor);
                } else if (businessType != null && businessType.equals("02")) {
                    locateType.setImageResource(R.drawable.other_locate_qqt);
                    delete.setVisibility(View.GONE);
                }
                // 删除我定位你服务
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Nothing is sent until the user confirms; "否" only closes the dialog.
                        new AlertDialog.Builder(ILocateOthersActivity.this).setIcon(null)
                                .setTitle("").setMessage(R.string.delete_other_locate_me)
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Stored before sending so that SmsReceiver knows which
                                        // row to remove when the delivery report arrives.
                                        deleteOtherLocate = map;
                                        // The command is "d" followed by the row's number, e.g.
                                        // "d123", sent to src_id.
                                        sendSms(src_id, "d" + number);
                                        Log.e("删除指令", "d" + number);
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
            }
            return convertView;
        }
    }

    // 广播接收器
    class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A send success only logs and keeps waitingDialog up, since the row is removed on
                // delivery. Any send failure closes the dialog and keeps the row.
                if (intent.getAction().equals(SMS_SEND_ACTIOIN)) {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Log.e("短信发送成功", "--------");
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Log.e("短信发送失败", "--------");
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            break;
                        default:
                            Log.e("短信发送失败", "--------");
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            break;
                    }
                } else if (intent.getAction().equals(SMS_DELIVERED_ACTION)) {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Log.e("对方已收到短信", "--------");

                            // mList and the adapter's list are separate ArrayLists, so the row is
                            // removed from each. Removing a row that is already gone does nothing,
                            // which covers repeated reports for a split message.
                            mList.remove(deleteOtherLocate);
                            mAdapter.setList(deleteOtherLocate);

                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            Toast.makeText(context, R.string.delete_other_locate_prompt,
                                    Toast.LENGTH_SHORT).show();

                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Log.e("对方未收到短信", "--------");
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            break;
                        default:
                            Log.e("对方未收到短信", "--------");
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Does nothing, and shows no dialog, when sendNum is null or empty.
     */
    private void sendSms(String sendNum, String strMessage) {
        if (sendNum != null && !(sendNum.equals(""))) {

            if (waitingDialog == null) {
                waitingDialog = new WaitingDialog(this);
            }
            waitingDialog.show();

            SmsManager smsManager = SmsManager.getDefault();

            // 短信发送结果反馈
            Intent itSend = new Intent(SMS_SEND_ACTIOIN);
            // The request code comes from the clock. The two PendingIntents differ in action, so
            // they stay distinct even when the codes match. FLAG_UPDATE_CURRENT refreshes any
            // existing one with the same action and code.
            PendingIntent mSendPI = PendingIntent.getBroadcast(this,
                    (int) System.currentTimeMillis(), itSend,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // 短信投递结果反馈
            Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
            PendingIntent mDeliverPI = PendingIntent.getBroadcast(this,
                    (int) System.currentTimeMillis(), itDeliver,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Messages of 70 or more characters are split by divideMessage, and each part uses the
            // same PendingIntents, so one message can produce several send and delivery reports.
            if (strMessage.length() >= 70) {
                List<String> ms = smsManager.divideMessage(strMessage);
                for (String sms : ms) {
                    smsManager.sendTextMessage(sendNum, null,
                            sms, mSendPI, mDeliverPI);
                }
            } else {
                smsManager.sendTextMessage(sendNum, null,
                        strMessage, mSendPI, mDeliverPI);
            }

        }
    }

}
