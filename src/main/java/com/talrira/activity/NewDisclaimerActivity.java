/*
 * Shows the disclaimer before HelloActivity: if the hasAgree preference is already true, the
 * activity finishes and forwards at once; otherwise it shows the disclaimer text with agree and
 * disagree buttons. Agreeing stores hasAgree=true so later launches skip this screen; disagreeing
 * only finishes it.
 */
package com.talrira.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import app.device.SharedPrefsHelper;

import com.yby.store.v12.star.R;

public class NewDisclaimerActivity extends Activity implements View.OnClickListener{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断是否已经同意
        boolean hasAgreed = (boolean) SharedPrefsHelper.getPref(this, "hasAgree", false);
        if (hasAgreed) {//如果已经同意则直接跳转
            // finish only requests closing, so the startActivity below still runs and opens
            // HelloActivity.
            finish();
            Intent intent = new Intent();
            intent.setClass(this, HelloActivity.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_new_disclaimer);

            TextView tv_agree = (TextView) findViewById(R.id.tv_agree);
            tv_agree.setOnClickListener(this);
            TextView tv_disagree = (TextView) findViewById(R.id.tv_disagree);
            tv_disagree.setOnClickListener(this);

            TextView disclaimerContent = (TextView) findViewById(R.id.tv_disclaimer_content);
            String pkgName = getPackageName();
            // The shark package gets its own button backgrounds; both branches format the same
            // disclaimer string with the same contact argument.
            if (pkgName.equals("com.yby.store.v12.shark")){

                disclaimerContent.setText(getResources().getString(R.string.str_disclaimer_content,"contact@appstore.example"));
                tv_agree.setBackgroundResource(R.drawable.disclaimer_btn_bg_selector_shark);
                tv_disagree.setBackgroundResource(R.drawable.disclaimer_btn_bg_selector_shark);

            } else {
                disclaimerContent.setText(getResources().getString(R.string.str_disclaimer_content,"contact@appstore.example"));
            }
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_agree) {
            SharedPrefsHelper.putPref(this, "hasAgree", true);//记录是否同意
            Intent intent = new Intent();
            intent.setClass(this, HelloActivity.class);
            startActivity(intent);
            // Finishing after starting HelloActivity takes the disclaimer off the back stack, so
            // Back from HelloActivity does not return to it.
            finish();
        } else if (v.getId() == R.id.tv_disagree) {
            finish();
        }
    }
}
