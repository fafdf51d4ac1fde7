/*
 * Lets the user turn push messages on or off with one switch, and reports the choice to the caller
 * when leaving. The stored push mode is the inverse of the switch: the switch starts as !pushMode.
 * Both the toolbar arrow and the hardware back key apply the same check. If the switch now equals
 * pushMode, it was toggled, so the new mode is saved and RESULT_OK carries "settings"; otherwise
 * RESULT_CANCELED is returned.
 */
package calvotra.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.Logger.Glog;

import util.SharedPreUtils;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;

/**
 * 推送消息设置类
 */
public class PushSettingActy extends BaseActivity{
    private Switch swPush;
    /**
     * The push mode as loaded from preferences when the screen opened; it is compared with the
     * switch on exit to detect a change.
     */
    private boolean pushMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting);
        initToolbar();
        initPushSwitch();
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glog.E(TAG,"BACK");
                // Example: stored false shows the switch checked. If the user unchecks it,
                // isChecked() is false, which equals pushMode, so iOn = true is saved and the
                // result carries settings = false.
                if (pushMode==swPush.isChecked()){
                    Glog.E(TAG,"KEYCODE_BACK");
                    boolean iOn = (!swPush.isChecked()?true:false);
                    SharedPreUtils.getInstance(PushSettingActy.this).setPushMode(iOn);
                    Intent in = new Intent();
                    in.putExtra("settings",swPush.isChecked());
                    setResult(RESULT_OK,in);
                    finish();
                }else{
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        TextView txtTitle = (TextView) this.findViewById(R.id.text_title);
        txtTitle.setText(getString(R.string.info_2));
    }

    private void initPushSwitch(){
        swPush = (Switch) findViewById(R.id.swPush);
        pushMode = SharedPreUtils.getInstance(this).getPushMode();
        // Inverted on purpose: a stored false shows as a checked switch, and the save on exit
        // inverts it back.
        swPush.setChecked(!pushMode);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                Glog.E(TAG,"BACK--onKeyDown");
                // Same toggle check and save as the toolbar arrow, so both ways of leaving give
                // the caller the same result.
                if (pushMode==swPush.isChecked()){
                    Glog.E(TAG,"KEYCODE_BACK");
                    boolean iOn = (!swPush.isChecked()?true:false);
                    SharedPreUtils.getInstance(this).setPushMode(iOn);
                    Intent in = new Intent();
                    in.putExtra("settings",swPush.isChecked());
                    setResult(RESULT_OK,in);
                    finish();
                }else{
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
        }

        //如果事件要不继续传递，必须返回true
        return super.onKeyDown(keyCode,event);
    }
}
