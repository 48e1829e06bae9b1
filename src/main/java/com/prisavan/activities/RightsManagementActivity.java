/*
 * Lists two system permissions the app may ask for, camera access and installing other apps, each
 * with whether it is currently allowed. initPermissionList sets the header text, wires the
 * ListView to its adapter and fills the list once. Tapping any row opens the app's settings
 * screen, and the refresh button rebuilds the states. States are recomputed only in onCreate and
 * on refresh, not when the user comes back from settings.
 */
package com.prisavan.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.bean.RightsManagementData;
import com.prisavan.utils.PermissionUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.xiaomi.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.RightsAdapter;

public class RightsManagementActivity extends BaseActivity {


    private ListView permissionList;
    private List<RightsManagementData> permissionItems;
    private RightsAdapter permissionAdapter;

    private void initPermissionList() {

        ((TextView) findViewById(com.prisavan_health.R.id.id_tv_top_content)).setText("为向您提供更好的用户体验，" + getResources().getString(R.string.app_name) + "在特定的场景可能需要向您申请以下手机系统权限。");
        // The list must exist before refreshPermissions runs below, which clears and refills it.
        permissionItems = new ArrayList<>();
        permissionList = findViewById(com.prisavan_health.R.id.id_list);
        permissionAdapter = new RightsAdapter(activityContext);
        permissionList.setAdapter(permissionAdapter);
        permissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Every row opens the same settings screen, whatever position was tapped.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //打开权限设置
                PermissionUtils.openAppSettings(activityContext);
            }
        });
        refreshPermissions();
        findViewById(com.prisavan_health.R.id.id_refresh).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                refreshPermissions();
            }
        });
    }

    private void refreshPermissions() {
        // Clearing first keeps repeated refreshes from adding duplicate rows; the same list
        // instance goes to the adapter each time.
        permissionItems.clear();
        RightsManagementData data = new RightsManagementData();
        data.setTitle("允许" + getResources().getString(R.string.app_name) + "访问相机权限");
        data.setContent("帮助您更方便的修改头像");
        // Shown as allowed only when checkSelfPermission returns PERMISSION_GRANTED; denied and
        // never-asked both show as off.
        data.setState(androidx.core.content.ContextCompat.checkSelfPermission(activityContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        permissionItems.add(data);

        RightsManagementData data1 = new RightsManagementData();
        data1.setTitle("允许" + getResources().getString(R.string.app_name) + "访问应用内安装其他应用权限");
        data1.setContent("帮助您快捷更新App使用最新功能");
        // Installing from this source is a per-app setting on Android O and later, and a global
        // setting on older versions.
        data1.setState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? getPackageManager().canRequestPackageInstalls()
                : Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1);
        // On older versions a missing setting reads as 0, so it shows as not allowed.
        permissionItems.add(data1);
        permissionAdapter.setRights(permissionItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.prisavan_health.R.layout.activity_rights_management);
        initPermissionList();
    }
}
