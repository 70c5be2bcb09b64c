/*
 * Asks the user to confirm an add or delete locate request and turns it into a text message to the
 * locate server number. In add mode, which is the default when the ADD extra is absent, the number
 * comes from the input field, typed or picked through AddresslistActivity. In delete mode it comes
 * from the DELETE_NUMBER extra. Confirming opens the messaging app addressed to str_locate_server,
 * with the command string followed by the number as the body, then closes this screen.
 */
package com.bridevex.dingweiqinren.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.AddresslistActivity;

public class LocateTipActivity extends Activity implements View.OnClickListener {
    private Button tipBack, tipSure, tipCancel, tipContact;
    private TextView tipTop, tip;
    private EditText tipInput;
    private boolean isAdd = false;
    private ImageView edtRight;
    private RelativeLayout contactLayout;

    /**
     * Extra name read from the picker's result; it must match what AddresslistActivity puts in its
     * result intent.
     */
    private static final String KEY_NUMBER = "number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.locate_tip_activity);
        isAdd = getIntent().getBooleanExtra("ADD", true);
        contactLayout = (RelativeLayout) findViewById(R.id.tip_contact_input);
        tipTop = (TextView) findViewById(R.id.tip_title);
        tipBack = (Button) findViewById(R.id.tip_back);
        tipBack.setOnClickListener(this);
        tipContact = (Button) findViewById(R.id.tip_contact);
        tipInput = (EditText) findViewById(R.id.tip_input);
        tipContact.setOnClickListener(this);
        tip = (TextView) findViewById(R.id.tip);
        tipSure = (Button) findViewById(R.id.tip_sure);
        tipCancel = (Button) findViewById(R.id.tip_cancel);
        tipSure.setOnClickListener(this);
        tipCancel.setOnClickListener(this);
        Resources r = getResources();
        if (isAdd) {
            tipTop.setText(r.getString(R.string.str_tip_title_add));
            contactLayout.setVisibility(View.VISIBLE);
            tip.setText(r.getString(R.string.str_add_locate));
            // The clear icon and text watcher are set up only in add mode; in delete mode edtRight
            // stays null.
            edtRight = (ImageView) findViewById(R.id.edt_right_add);
            edtRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tipInput.setText("");
                    edtRight.setVisibility(View.GONE);
                }
            });
            tipInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the clear icon only while the field has text, so it hides again after
                    // the icon clears the field or the user erases everything.
                    if (!tipInput.getText().toString().equals("")) {
                        edtRight.setVisibility(View.VISIBLE);
                    } else {
                        edtRight.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            tipTop.setText(r.getString(R.string.str_tip_title_delete));
            contactLayout.setVisibility(View.GONE);
            tip.setText(r.getString(R.string.str_delete_locate));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_back:
                finish();
                break;
            case R.id.tip_contact:
                Intent intent = new Intent();
                intent.setClass(this, AddresslistActivity.class);
                // Request code 1; the picked number comes back through onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.tip_sure:
                String reqeust, number;
                if (isAdd) {
                    reqeust = getString(R.string.str_GK);
                    number = tipInput.getText().toString();
                } else {
                    reqeust = getString(R.string.str_MR);
                    number = getIntent().getStringExtra("DELETE_NUMBER");
                }
                // An empty or missing number only shows a toast and keeps the screen open. Delete
                // mode started without DELETE_NUMBER, for example, ends here.
                if (number != null && !number.equals("")) {
                    // ACTION_SENDTO with an smsto: URI and sms_body prefills the messaging app;
                    // nothing is sent until the user sends it there.
                    Uri smsToUri = Uri.parse("smsto:"
                            + getString(R.string.str_locate_server));
                    Intent sIntent = new Intent(Intent.ACTION_SENDTO,
                            smsToUri);
                    sIntent.putExtra("sms_body", reqeust + number);
                    startActivity(sIntent);
                    finish();
                } else {
                    Toast.makeText(this, R.string.str_tip_no_num,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tip_cancel:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked: any returned intent carrying a number fills
        // the input.
        if (data != null && data.getStringExtra(KEY_NUMBER) != null) {
            tipInput.setText(data.getStringExtra(KEY_NUMBER));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
