/*
 * Handles a tap on a push notification, then closes itself inside onCreate, so its layout never
 * stays on screen. The "content" extra is read as JSON, and its "uid" field selects a DeviceBase
 * row by devUID. The device type stored in that row picks which list or viewer screen to start,
 * and the uid is passed along as "PushUid". When the "baidupush" flag is set and the application
 * is not online, the raw content is forwarded to MainActivity instead of being handled here.
 */
package calvotra.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tutk.smarthome.dev.ClassCode;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.view.camera.MultiViewActivity;
import calvotra.view.fan.Activity_Fan_List;
import calvotra.view.fragranceLamp.Activity_FragranceLamp_List;
import calvotra.view.light.Activity_Lighting_List;

public class NotificationActy extends BaseActivity{

    /**
     * Maps a stored device type to a screen. 2 opens the lighting list, 40 the fan list and 43 the
     * fragrance lamp list. 4, 41, 44 and 45 open MultiViewActivity with the type in "DeviceType".
     * Any other type matches no case, so nothing is started.
     */
    private void openTargetActivity(int deviceType,String pushUid){
            Intent mIntent = new Intent();
        // The bundle is filled only for types 40 and 43, where the list screen receives a device
        // class code under "dev_classcode".
        Bundle bnd = new Bundle();
        switch (deviceType){
            case 2:
                mIntent.setClass(NotificationActy.this, Activity_Lighting_List.class);
                if (pushUid!=null)
                mIntent.putExtra("PushUid",pushUid);
                startActivity(mIntent);
                break;
            case 4:
                mIntent.setClass(NotificationActy.this, MultiViewActivity.class);
                mIntent.putExtra("DeviceType", deviceType);
                if (pushUid!=null)
                mIntent.putExtra("PushUid",pushUid);
                startActivity(mIntent);
                break;
            case 40:
                // The class code is narrowed to short, so the receiving screen must read it with
                // getShort.
                bnd.putShort("dev_classcode",(short)ClassCode.FAN.getValue());
                mIntent.putExtras(bnd);
                if (pushUid!=null)
                    mIntent.putExtra("PushUid",pushUid);
                mIntent.setClass(NotificationActy.this, Activity_Fan_List.class);
                startActivity(mIntent);
                break;
            case 41:
                mIntent.setClass(NotificationActy.this, MultiViewActivity.class);
                mIntent.putExtra("DeviceType", deviceType);
                if (pushUid!=null)
                    mIntent.putExtra("PushUid",pushUid);
                startActivity(mIntent);
                break;
            case 43:
                bnd.putShort("dev_classcode",(short)ClassCode.Fragrance_Lamp.getValue());
                if (pushUid!=null)
                    mIntent.putExtra("PushUid",pushUid);
                mIntent.putExtras(bnd);
                mIntent.setClass(NotificationActy.this, Activity_FragranceLamp_List.class);
                startActivity(mIntent);
                break;
            case 44:
                mIntent.setClass(NotificationActy.this, MultiViewActivity.class);
                mIntent.putExtra("DeviceType", deviceType);
                if (pushUid!=null)
                mIntent.putExtra("PushUid",pushUid);
                startActivity(mIntent);
                break;
            case 45:
                mIntent.setClass(NotificationActy.this, MultiViewActivity.class);
                mIntent.putExtra("DeviceType", deviceType);
                if (pushUid!=null)
                mIntent.putExtra("PushUid",pushUid);
                startActivity(mIntent);
                break;
        }




    }
    /**
     * 1、从推送内容中解析出设备UID
     * 2、在数据库中查找该设备
     * 3、打开对应设备类型的界面
     */
    private void handlePushUid(String content){
        // If the content is not valid JSON or has no "uid" field, the exception is logged, pushUid
        // stays null, and the lookup below still runs with null.
        String pushUid = null;
        try {
            JSONObject jo = new JSONObject(content);
            pushUid = jo.getString("uid");
        }catch (JSONException exe){
            exe.printStackTrace();
        }
        try {
            // findFirst yields the first row whose devUID equals the pushed uid, or null when no
            // row matches.
            DeviceBase db = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID","=",pushUid).findFirst();
            if (db!=null){
                Log.e("FCM", "initPush--DeviceBase=!null:"+pushUid);
                // After a match, this activity's "content" extra is replaced with an empty string,
                // so any later read of this intent finds no push content.
                getIntent().putExtra("content", "");
                openTargetActivity(db.getDeviceType(),pushUid);
                }else{ Log.e("FCM", "initPush--DeviceBase==null:"+pushUid);

            }
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_acty);
        String content = getIntent().getStringExtra("content");
        // The flag defaults to false, so pushes that do not set it are handled directly below.
        boolean baiduPush = getIntent().getBooleanExtra("baidupush",false);
        if (content==null || content.isEmpty()){
            Log.e("FCM", "NotificationActy--content==null:"+content);
        }else {
            Log.e("FCM", baiduPush+"--NotificationActy--content!=null:"+content);
            if (baiduPush){
                Log.e("FCM", "NotificationActy--startActivity--MainActivity:"+content);
                // When isOnline reports true, the push is handled here; otherwise MainActivity is
                // started with the same content.
                if (BaseApplication.getInstance().isOnline()){
                    handlePushUid(content);
                }else {
                    //先启动Main界面
                    Intent mIntent = new Intent();
                    mIntent.setClass(NotificationActy.this, MainActivity.class);
                    mIntent.putExtra("content",content);
                    startActivity(mIntent);
                }
            }else{
                handlePushUid(content);
            }

        }
        // finish runs on every path, including empty content and failed lookups.
        finish();
    }
}
