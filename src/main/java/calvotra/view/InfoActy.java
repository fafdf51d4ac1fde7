/*
 * Shows an information screen listing the app's version name and version code and the versions
 * reported by the IOTC and AV native libraries. onCreate inflates the layout and sets up the
 * toolbar, whose back arrow closes the screen. It then looks up four text views and fills each
 * with a localized format string. Two values come from the package manager; the other two are
 * packed integers from the native calls, turned into dotted text by verN2Str.
 */
package calvotra.view;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;

/**
 * 系统信息查看界面
 */
public class InfoActy extends BaseActivity {
    TextView textVersion;
    TextView textBundleVersion;
    TextView textIotcApi;
    TextView textAvApls;

    //region 初始化
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InfoActy.this.finish();


            }
        });
        TextView txtTitle = (TextView) this.findViewById(R.id.text_title);
        txtTitle.setText(getString(R.string.optInfo));
    }
    //endregion


    //region 功  能: 版本号转化成字符串
    // 参  数: verN 版本号
    // 返  回: 字符串
    //endregion
    public static String verN2Str(long verN)
    {
        return String.format("%d.%d.%d.%d",
                (verN >> 24) & 0xFF,
                (verN >> 16) & 0xFF,
                (verN >> 8) & 0xFF,
                verN & 0xFF);
    }

    //region Activity生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.info_acty);
        initToolbar();

        textVersion = (TextView) findViewById(R.id.text_version);
        textBundleVersion = (TextView) findViewById(R.id.text_bundle_version);
        textIotcApi = (TextView) findViewById(R.id.text_iotcapi);
        textAvApls = (TextView) findViewById(R.id.text_avapls);

        try {
            // Looking up this app's own package can throw a checked exception; if it does, both
            // version views keep whatever text the layout gives them.
            PackageInfo packInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = packInfo.versionName;
            String bVersion = String.valueOf(packInfo.versionCode);
            this.textVersion.setText(String.format(this.getString(R.string.text_version), version));
            this.textBundleVersion.setText(String.format(this.getString(R.string.text_bundle_version), bVersion));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A one-element array serves as the out parameter that IOTC_Get_Version writes the packed
        // version into.
        int verN[] = new int[1];

        int iotcApi =  AVAPIs.avGetAVApiVer();
        IOTCAPIs.IOTC_Get_Version(verN);
        // The IOTC view shows the value written into verN, and the AV view shows the value
        // returned by avGetAVApiVer.
        this.textIotcApi.setText(String.format(this.getString(R.string.text_iotcapi), verN2Str(verN[0])));
        this.textAvApls.setText(String.format(this.getString(R.string.text_avapls), verN2Str(iotcApi)));
    }


    //endregion
}
