/*
 * Lets the user pick a contact's phone number from the device contacts and returns it to the
 * calling activity. onResume shows a waiting dialog and starts an asynchronous query of phone
 * rows, filtered by the SQL selection that the search box builds. Each completed query gets a
 * sequence number and is filtered again on a worker thread by deepFilte, which also works out
 * which characters to highlight. The main-thread handler keeps only the newest result and rebuilds
 * the adapter, whose letter index drives the side letter bar and the fading overlay. Tapping a row
 * sends its name and number back with result code 1 and closes the screen.
 */
package com.bridevex.dingweiqinren.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.widget.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AddresslistActivity extends Activity {
    private ListView personList;
    private TextView overlay;
    private LetterListView letterListView;
    /**
     * Maps each section letter to the first list row carrying it; every new ListAdapter rebuilds
     * it, and the letter bar listener reads it.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * One slot per list row, holding the row's letter only where a new letter starts and null
     * elsewhere.
     */
    private String[] sections;
    private Handler postDeepFilter;
    private AsyncQueryHandler asyncQuery;
    private Button goBacktoMain;
    private TextView emptyTip;
    /**
     * Latest filtered rows shown in the list, or null when the query or the filter found nothing.
     */
    private List<ContentValues> listContentValues;
    private BaseAdapter adapter;
    private EditText phoneNumber;
    /**
     * FROM_INDEX and TO_INDEX hold an inclusive character range to highlight, with -1 meaning no
     * highlight; IS_FOCUS_NUMBER says whether the range lies in the number (true) or the name
     * (false).
     */
    private static final String FROM_INDEX = "from_index";
    private static final String TO_INDEX = "to_index";
    private static final String IS_FOCUS_NUMBER = "focus_content";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String SORT_KEY = "sort_key";
    
    private AlphaAnimation anim;
    private AnimationSet animSet;
    
    private ImageView edtRight;
    private RelativeLayout noneLayout;
    
    private ProgressDialog waiting;
    
    private InputMethodManager imm;
    
    /**
     * SQL WHERE clause for the contacts query, rebuilt on every edit of the search box; it is null
     * until the first edit, which makes the query return all phone rows.
     */
    String selection = null;
    
    // 每次查询完成加一：过滤线程可能不按先后完成，只有最后一次查询的结果显示出来
    private int filterSeq;
    
    public AddresslistActivity() {
        // A Handler built without a Looper binds to the thread that constructs the activity, the
        // main thread, so this code runs there and may touch views even when the message came from
        // a filter thread.
        postDeepFilter = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                
                // Any arriving result dismisses the dialog, including one that is then dropped as
                // stale.
                if (waiting != null && waiting.isShowing()) {
                    waiting.dismiss();
                }
                // The message's what carries the sequence number from onQueryComplete. If queries
                // 3 and 4 are in flight and 3 finishes last, its result is ignored because
                // filterSeq is already 4.
                if (msg.what != filterSeq) {
                    return;
                }
                listContentValues = (List<ContentValues>) msg.obj;
                
                if (listContentValues != null && listContentValues.size() > 0) {
                    personList.setVisibility(View.VISIBLE);
                    setAdapter(listContentValues);
                    emptyTip.setVisibility(View.GONE);
                    letterListView.setVisibility(View.VISIBLE);
                }
                else {
                    personList.setVisibility(View.GONE);
                    emptyTip.setVisibility(View.VISIBLE);
                    letterListView.setVisibility(View.GONE);
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.position_addresslist);
        phoneNumber = (EditText) this.findViewById(R.id.phone_number);
        
        noneLayout = (RelativeLayout)this.findViewById(R.id.none_layout);
        
        // Tapping the empty area closes the picker without a result, using the same slide-down
        // transition as the back button.
        noneLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AddresslistActivity.this.finish();
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        
        edtRight = (ImageView)this.findViewById(R.id.edt_right);
        
        edtRight.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which resets the selection and queries
                // again.
                phoneNumber.setText("");
                edtRight.setVisibility(View.GONE);
            }
        });
        
        emptyTip = (TextView) this.findViewById(R.id.empty_tip);
        goBackToMain();
        personList = (ListView) this.findViewById(R.id.list_view);
        
        personList.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // getCurrentFocus can return null; the resulting exception is swallowed so the
                    // tap still reaches the list.
                    try {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                   
                    break;

                default:
                    break;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks.
                return false;
            }
        });
        letterListView = (LetterListView) this.findViewById(R.id.LetterListView);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // Created before the text watcher is attached in initPhoneNumber, because any text change
        // starts a query through it.
        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        alphaIndexer = new HashMap<String, Integer>();
        overlay = (TextView) this.findViewById(R.id.overLay);
        initPhoneNumber();
        initOverlay();
        
        waiting = new ProgressDialog(this);
        waiting.setMessage(getString(R.string.str_waiting_contact));
        // Set after the listeners are attached; they only use it once the user touches the screen.
        imm = (InputMethodManager) AddresslistActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    
    /**
     * Wires the back button to hide the keyboard, then close without a result using the slide-down
     * transition.
     */
    private void goBackToMain() {
        goBacktoMain = (Button) this.findViewById(R.id.address_list_goback);
        goBacktoMain.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            	
             
                AddresslistActivity.this.finish();
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Shown on every resume; the next result handled by postDeepFilter dismisses it.
        if (waiting != null && !waiting.isShowing()) {
            waiting.show();
        }
        
        // Re-queries on each resume, so returning to this screen reloads contacts with the current
        // selection.
        getPhoneContacts();
    }
    /**
     * 获取通讯录联系人及电话
     * 
     */
    private void getPhoneContacts() {
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        // Column order matters: deepFilte reads the name, number and sort key by positions 1, 2
        // and 3.
        String[] projection = {"_id", "display_name", "data1", "sort_key"};
        // Sorting by sort_key keeps rows with the same first letter together, which the adapter's
        // letter index relies on.
        asyncQuery.startQuery(0, null, uri, projection, selection, null, "sort_key COLLATE LOCALIZED asc");
    }

    /**
     * 自定义异步查询handler
     * 
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
           // Runs on the thread that created this handler; the incremented value tags this result
           // so that postDeepFilter can drop results of older queries.
           final int seq = ++filterSeq;
           if (cursor != null && cursor.getCount() > 0) {
        	    final Cursor fc = cursor;
        	    // The filter text is read now and lowercased so that deepFilte can compare it with
        	    // lowercased names.
        	    final String edtContent = phoneNumber.getText().toString().toLowerCase();
        	    new Thread(new Runnable() {
        	        
        	        @Override
        	        public void run() {
        	            // The worker owns the cursor from here, and deepFilte closes it.
        	            postDeepFilter.obtainMessage(seq, deepFilte(fc, edtContent)).sendToTarget();
        	        }
        	    }).start();
           }
           else {
               if (cursor != null) {
                   cursor.close();
               }
               listContentValues = null;
               // An empty or null cursor still sends a message with this sequence number, so the
               // empty tip replaces any older list.
               postDeepFilter.sendEmptyMessage(seq);
           }
        }
    }
    /**
     * 深度过滤
     */
    private synchronized List<ContentValues> deepFilte(Cursor cursor, String edtStr) { 
        // Walks every row in cursor order and keeps those matching edtStr, trying the name, then
        // the number, then the full pinyin, then the initials; with an empty edtStr every row is
        // kept without highlight. Synchronized so that overlapping filter threads run one at a
        // time. Returns null instead of an empty list when nothing matches.
        String number = "";
        String name = "";
        String sortKey = "";
        cursor.moveToFirst();
        List<ContentValues> mlistContentValues = new ArrayList<ContentValues>();
        
        for (int i = 0; i < cursor.getCount(); i++) {
            ContentValues cv = new ContentValues();
            cursor.moveToPosition(i);

            name = cursor.getString(1);
            number = cursor.getString(2) == null ? "" : cursor.getString(2);
            // Drops a leading "+86" so the rest of the number is matched and shown without it.
            if (number.startsWith("+86")) {
                number = number.substring(3);
            }
            sortKey = cursor.getString(3);
            
            if (edtStr != null && !edtStr.equals("")) {
                if (name.toLowerCase().contains(edtStr)) {
                    cv.put(NAME, name);
                    cv.put(NUMBER, number);
                    cv.put(SORT_KEY, sortKey);
                    cv.put(IS_FOCUS_NUMBER, false);
                    // The highlight range is inclusive: for the name "anna" and the input "nn" it
                    // runs from 1 to 2.
                    int fromINdex = name.toLowerCase().indexOf(edtStr);
                    cv.put(FROM_INDEX, fromINdex);
                    cv.put(TO_INDEX, fromINdex + edtStr.length() - 1);
                    mlistContentValues.add(cv);
                }
                else if (number.contains(edtStr)) {
                    cv.put(NAME, name);
                    cv.put(NUMBER, number);
                    cv.put(SORT_KEY, sortKey);
                    cv.put(IS_FOCUS_NUMBER, true);
                    int fromINdex = number.indexOf(edtStr);
                    cv.put(FROM_INDEX, fromINdex);
                    cv.put(TO_INDEX, fromINdex + edtStr.length() - 1);
                    mlistContentValues.add(cv);
                }
                else {
                    // The sort key is split on spaces into tokens, which the loop below sorts into
                    // Latin tokens and others.
                    String[] sortNamePart = sortKey.split(" ");
                    StringBuilder pinyinStr = new StringBuilder();
                    StringBuilder firstLetterStr = new StringBuilder();
                    
                    ArrayList<String> tempList = new ArrayList<String>();
                    String part = "";
                    for (int iIndex = 0; iIndex < sortNamePart.length; iIndex++) {
                        // A token whose byte length equals its char length is single-byte in the
                        // default charset, i.e. Latin. Only such tokens add to the pinyin and the
                        // initials, and each one starts a new group in tempList.
                        if (sortNamePart[iIndex].getBytes().length == sortNamePart[iIndex].length()) {
                            
                            pinyinStr.append(sortNamePart[iIndex]);
                            firstLetterStr.append(sortNamePart[iIndex].charAt(0));
                           
                            if (!part.equals("")) {
                                tempList.add(part);
                                part = "";
                            }
                        }
                        
                        // Non-Latin tokens join the group of the Latin token before them. For
                        // "ZHANG 张 SAN 三" this gives the pinyin "ZHANGSAN", the initials "ZS" and
                        // the groups "ZHANG张" and "SAN三".
                        part += (sortNamePart[iIndex]);
                        
                    }
                    tempList.add(part);
                    String firstLetterStrLower = firstLetterStr.toString().toLowerCase();
                    // A full pinyin match needs at least two typed characters, so a single letter
                    // falls through to the initials test. Rows matched this way get no highlight.
                    if (edtStr.length() >= 2 && pinyinStr.toString().toLowerCase().contains(edtStr)) {
                        cv.put(NAME, name);
                        cv.put(NUMBER, number);
                        cv.put(SORT_KEY, sortKey);
                        cv.put(FROM_INDEX, -1);
                        cv.put(TO_INDEX, -1);
                        mlistContentValues.add(cv);
                    }
                    else if (firstLetterStrLower.contains(edtStr)) {
                        cv.put(NAME, name);
                        cv.put(NUMBER, number);
                        cv.put(SORT_KEY, sortKey);
                        cv.put(IS_FOCUS_NUMBER, false);
                        // Each initial sits at the same index as its group in tempList, so the
                        // matched initials pick out the groups to turn back into name characters.
                        int fromIndex = firstLetterStrLower.indexOf(edtStr);
                        int toIndex = fromIndex + edtStr.length() - 1;
                        StringBuilder namePart = new StringBuilder();
                        for (int jIndex = fromIndex; jIndex <= toIndex; jIndex++) {
                            char[] c = tempList.get(jIndex).toCharArray();
                            String hanzi = "";
                            // The first CJK character in a group stands for it; a group with none
                            // is used whole.
                            for (char tempC : c) {
                                if (isChinese(tempC)) {
                                    hanzi = String.valueOf(tempC);
                                    break;
                                }
                            }
                            if (!hanzi.equals("")) {
                                namePart.append(hanzi);
                            }
                            else {
                                namePart.append(tempList.get(jIndex));
                            }
                        }
                        // With the input "zs" and the key above, namePart is "张三", found at 0 in
                        // the name, so 0 to 1 is highlighted. If the text isn't found, fromINdex
                        // is -1 and getView shows the row without highlight.
                        int fromINdex = name.toLowerCase().indexOf(namePart.toString());
                        cv.put(FROM_INDEX, fromINdex);
                        cv.put(TO_INDEX, fromINdex + namePart.toString().length() - 1);
                        mlistContentValues.add(cv);
                    }
                }
            }
            else {
                cv.put(NAME, name);
                cv.put(NUMBER, number);
                cv.put(SORT_KEY, sortKey);
                cv.put(FROM_INDEX, -1);
                cv.put(TO_INDEX, -1);
                mlistContentValues.add(cv);
            }
        }

        cursor.close();
        // Callers treat null as no results, and the handler shows the empty tip for it.
        if (mlistContentValues.size() <= 0) {
            mlistContentValues = null;
        }
        return mlistContentValues;
    }
    
    /**
     * 判读输入的是否是中文字符
     */  
    private boolean isChinese(char c) {  
        boolean ret = false;  
  
        // Accepts the CJK Unified Ideographs up to U+9FA5 and the CJK Compatibility Ideographs up
        // to U+FA2D; any other character, Latin letters included, gives false.
        if ((c >= 0x4e00 && c <= 0x9fa5) || (c >= 0xf900 && c <= 0xfa2d)) {  
            ret = true;  
        }  
  
        return ret;  
    }  
    
    private void setAdapter(List<ContentValues> list) {
        // A new adapter is built for every result, which also rebuilds alphaIndexer and sections.
        adapter = new ListAdapter(this, list);
        personList.setAdapter(adapter);
    }

    /**
     * ListView的适配器
     * 
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 动态布局映射
        private List<ContentValues> list;

        public ListAdapter(Context context, List<ContentValues> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            // A fresh map, so letters from an earlier result don't point at rows that no longer
            // exist.
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母  
                String currentStr = getAlpha(list.get(i).getAsString("sort_key"));
                // 上一个汉语拼音首字母，
                String previousStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getAsString("sort_key"))
                        : " ";
                // Only a row whose letter differs from the row before is stored: the letters A, A,
                // B give A→0 and B→2, with sections {A, null, B}.
                if (!previousStr.equals(currentStr)) {
                    String letter = getAlpha(list.get(i).getAsString("sort_key"));
                    alphaIndexer.put(letter, i);
                    sections[i] = letter;
                }
            }

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            LinearLayout layout = null;

            if (convertView == null) {
                // Inflated only when no recycled row is offered; the holder saves later
                // findViewById calls.
                convertView = inflater.inflate(R.layout.position_list_item, null);
                layout = (LinearLayout) convertView.findViewById(R.id.contact_item_layout);
                layout.setBackgroundResource(R.drawable.contact_item_selector);
                viewHolder = new ViewHolder();
                /* 汉语拼音首字母提示 */
                viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                /* 联系人姓名 */
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                /* 联系人电话 */
                viewHolder.number = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            String sNumber = "";
            String sName = "";
            int sStart = -1;
            int sEnd = -1;
            boolean isNumberHighlight = true;
            ContentValues cv = list.get(position);
            sName = cv.getAsString(NAME);
            sNumber = cv.getAsString(NUMBER);
            // Every row that deepFilte builds has both keys, so unboxing these values doesn't meet
            // null.
            sStart = cv.getAsInteger(FROM_INDEX);
            sEnd = cv.getAsInteger(TO_INDEX);
            
            // A -1 at either end means no highlight; the inner test also catches other negative
            // starts and empty ranges.
            if (sStart != -1 && sEnd != -1) {
                if (sStart < 0 || (sEnd < sStart)) {
                    viewHolder.name.setText(sName);
                    viewHolder.number.setText(sNumber);
                }
                else {
                    // IS_FOCUS_NUMBER is present on every row whose range isn't -1, so reading it
                    // here doesn't return null.
                    isNumberHighlight = cv.getAsBoolean(IS_FOCUS_NUMBER);
                    if (isNumberHighlight) {
                        SpannableStringBuilder style = new SpannableStringBuilder(sNumber);
                        // The span end is exclusive, hence sEnd + 1 for the inclusive TO_INDEX.
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), sStart, sEnd + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.name.setText(cv.getAsString(NAME));
                        viewHolder.number.setText(style);
                    }
                    else {
                        SpannableStringBuilder style = new SpannableStringBuilder(sName);
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), sStart, sEnd + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.number.setText(cv.getAsString(NUMBER));
                        viewHolder.name.setText(style);
                    }
                }
                
            }else {
                viewHolder.name.setText(sName);
                viewHolder.number.setText(sNumber);
            }
            
            
            /**
             * 第一个拼音首字母和上一个拼音首字母对比 相同 则隐藏 不同则显示
             */
            String currentStr = getAlpha(list.get(position).getAsString(SORT_KEY));
            // Same test as in the constructor, so a letter header appears exactly above the rows
            // that the letter bar jumps to.
            String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getAsString(SORT_KEY))
                    : " ";
            
            if (!previousStr.equals(currentStr)) {
                viewHolder.alpha.setVisibility(View.VISIBLE);
                viewHolder.alpha.setText(currentStr);
            } else {
                // Hiding matters on recycled views, which may still show a header from an earlier
                // row.
                viewHolder.alpha.setVisibility(View.GONE);
            }
            
            // 如果布局不为空，设置布局点击事件
            if (layout != null) {
                // layout is set only for freshly inflated views, so each row view gets one
                // listener. It reads the texts at click time, so it still works after the view is
                // recycled.
                layout.setOnClickListener(new ConverViewOnClick());
            }
            return convertView;
        }

        /** ViewHolder 类用来优化ListView，使其滚动更顺畅 */
        private class ViewHolder {
            TextView alpha;
            TextView name;
            TextView number;
        }

    }

    /**
     * 为布局设置监听器
     * 
     */
    private class ConverViewOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            // v is the row layout; the name and number come from what the row shows, so a number
            // with "+86" removed is returned without it.
            TextView number = (TextView) v.findViewById(R.id.number);
            TextView name = (TextView) v.findViewById(R.id.name);

            intent.putExtra(NUMBER, number.getText().toString());
            intent.putExtra(NAME, name.getText().toString());
            // The caller receives result code 1 with the extras "number" and "name".
            AddresslistActivity.this.setResult(1, intent);
            
            try {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
            AddresslistActivity.this.finish();
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }
    }

    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters absent from the current list are ignored.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                personList.setSelection(position);
                // sections[position] is never null here, because alphaIndexer only stores
                // positions where sections was filled.
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Each touch restarts the fade, so the overlay stays visible while the finger
                // moves over the letters.
                overlay.startAnimation(animSet);
            }
        }
    }

    private void initOverlay() {
        animSet = new AnimationSet(true);
        anim = new AlphaAnimation(1.0f, 0.0f);
        // The overlay stays opaque for 800 ms, then fades out over 1500 ms and is hidden when the
        // fade ends.
        anim.setDuration(1500);
        anim.setStartOffset(800);
        animSet.addAnimation(anim);
        
        animSet.setAnimationListener(new Animation.AnimationListener() {        
            @Override
            public void onAnimationStart(Animation animation) {
            }         
            @Override
            public void onAnimationRepeat(Animation animation) {
            }         
            @Override
            public void onAnimationEnd(Animation animation) {
                overlay.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Returns the upper-cased first character of the trimmed string when it is an ASCII letter,
     * else "#"; null and blank strings also give "#". For example, "zhang 张" gives "Z" and "张 三"
     * gives "#".
     */
    private String getAlpha(String str) {
        String UpStr;
        if (str == null) {
                return "#";
        }

        if (str.trim().length() == 0) {
                return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        /**
         * 正则表达式 ^[A-Za-z]+$ 匹配由26个字母组成的字符串  
         */
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        
        if (pattern.matcher(String.valueOf(c)).matches()) {
            /**
             * 将字符串中的字母转换为大写字母  
             */
                UpStr = String.valueOf(c).toUpperCase();
        }

        else {
                UpStr = "#";
       }
       return UpStr;

    }
    
    /**
     * Attaches the watcher that turns each edit of the search box into a new selection and query,
     * and toggles the clear button.
     */
    private void initPhoneNumber() {
        phoneNumber = (EditText) this.findViewById(R.id.phone_number);
        
        phoneNumber.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                Pattern patternNumber = Pattern.compile("[0-9]*");
                Pattern patternChar = Pattern.compile("[a-zA-Z]*");
                
                String str = s.toString();
                // Digits only, including the empty string, since the pattern allows zero
                // characters: "13" becomes data1 like '%13%', and an empty box becomes data1 like
                // '%%', which matches every non-null number.
                if (patternNumber.matcher(str).matches()) {
                    selection = "data1 like '%" + str + "%'";
                }
                else if (patternChar.matcher(str).matches()) {
                    // Letters only become a subsequence pattern on the sort key: "zs" gives
                    // sort_key like '%z%s%', and deepFilte then narrows the rows further.
                    StringBuilder selectionString = new StringBuilder("sort_key like '%");
                    for (int i = 0; i < str.length(); i ++) {
                        String strOne = str.substring(i, i + 1);
                        selectionString.append(strOne).append("%");
                    }
                    selectionString.append("'");
                    selection = selectionString.toString();
                }
                else {
                    // escape single quotes so free text stays inside the SQL literal
                    selection = "display_name like '%" + str.replace("'", "''") + "%'";
                }
                
                // Each keystroke starts a query; the sequence check in postDeepFilter drops older
                // results.
                getPhoneContacts();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
                // The clear button is shown only while the box holds text.
                if (!phoneNumber.getText().toString().equals("")) {
                    
                    edtRight.setVisibility(View.VISIBLE);
                }
                else {
                    edtRight.setVisibility(View.GONE);
                }
                
            }
        });
        
    }
}
