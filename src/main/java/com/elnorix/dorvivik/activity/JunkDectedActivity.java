/*
 * Reminder screen offering a junk clean. The Clean button opens CleanActivity and closes this
 * screen, the close icon acts like Back, and the more button opens a small popup whose enable
 * entry closes the screen. onCreate must run readIntent, bindViews and setListeners in that order,
 * because listeners need the views and tv_enable only exists once bindViews has inflated the popup
 * layout.
 */
package com.elnorix.dorvivik.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvivik.app.R;

public class JunkDectedActivity extends BaseAdActivity implements View.OnClickListener{

    private String hintText;
    private String packageName;
    private Button btnClean;
    private ImageView appIcon;
    private FrameLayout fl_more;
    private ImageView iv_more;
    private TextView tv_desc;
    private ImageView imgClose;
    private PopupWindow popupWindow;
    private View contentView;
    private TextView tv_enable;
    private CardView mAdContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_dected);
        readIntent();
        bindViews();
        setListeners();
    }

    @Override
    protected String getPageName() {
        return "page_junkdected";
    }

    /**
     * Reads the "hint" and "pkgName" extras; with no intent both stay null.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (null == intent) return;
        hintText = intent.getStringExtra("hint");
        packageName = intent.getStringExtra("pkgName");
    }

    private void bindViews() {
        btnClean = findViewById(R.id.btnClean);
        appIcon = findViewById(R.id.imgAppicon);
        fl_more = findViewById(R.id.fl_more);
        iv_more = findViewById(R.id.iv_more);
        tv_desc = findViewById(R.id.tv_desc);
        imgClose = findViewById(R.id.imgClose);
        // The popup is built once per activity from a layout inflated without a parent and reused
        // on every show.
        contentView = LayoutInflater.from(this).inflate(R.layout.popup_disable, null);
        tv_enable = contentView.findViewById(R.id.tv_enable);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        mAdContainer = findViewById(R.id.ll_ad_container);
    }

    private void setListeners(){
        fl_more.setOnClickListener(this);
        tv_enable.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        btnClean.setOnClickListener(this);
    }

    private void showPopup(){
        // Anchored below iv_more, although the click target is the surrounding fl_more.
        popupWindow.showAsDropDown(iv_more);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_more:
                showPopup();
                break;
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.tv_enable:
                // The popup is dismissed first so its window is not left attached to the finishing
                // activity.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                finish();
                break;
            case R.id.btnClean:
                // Finishing after the hand-off keeps Back in CleanActivity from returning to this
                // reminder.
                CleanActivity.start(this, "remind_clean");
                finish();
                break;
        }
    }
}
