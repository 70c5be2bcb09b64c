/*
 * Help menu screen: each of six entries opens SetShowTextActivity with a from_type code that
 * selects the help text, and the back button closes the screen.
 */
package com.bridevex.dingweiqinren.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;

public class SetNewUserHelpActivity extends NewBaseActivity implements View.OnClickListener {

    private Button back;
    private TextView head_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_help_activity);
        // Adds this activity to the lists collection inherited from NewBaseActivity.
        lists.add(this);
        this.head_tv = (TextView) findViewById(R.txt.new_title);
        this.head_tv.setText("新手帮助");

        // All six entries share this activity's onClick; the back button has its own listener.
        for (int id : new int[] { R.id.help_ssdw, R.id.help_dsdw, R.id.help_lscx, R.id.help_i_locate_other,
                R.id.help_other_locate_me, R.id.help_sms }) {
            findViewById(id).setOnClickListener(this);
        }
        back = (Button) findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SetShowTextActivity.class);

        // Codes run from 1001 to 1005 in entry order, and the SMS entry sends 1007. An id with no
        // case still starts SetShowTextActivity, just without from_type.
        switch (v.getId()) {
            case R.id.help_ssdw:
                intent.putExtra("from_type", 1001);
                break;
            case R.id.help_dsdw:
                intent.putExtra("from_type", 1002);
                break;
            case R.id.help_lscx:
                intent.putExtra("from_type", 1003);
                break;
            case R.id.help_i_locate_other:
                intent.putExtra("from_type", 1004);
                break;
            case R.id.help_other_locate_me:
                intent.putExtra("from_type", 1005);
                break;
            case R.id.help_sms:
                intent.putExtra("from_type", 1007);
                break;
            default:
                break;
        }
        startActivity(intent);
    }
}
