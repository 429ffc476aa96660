package com.belvalin.hs.healthcloud.common.util;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.belvalin.hs.healthcloud.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions an activity requires. When they are granted the activity is
 * initialised (BaseActivity.init); when one is refused the activity says so and closes.
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 0x7e1;

    private BaseActivity activity;

    private PermissionManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when every permission is already granted, otherwise a manager waiting for the
     * answer to the request it has made.
     */
    public static PermissionManager request(BaseActivity activity, Permission[] permissions) {
        List<String> missing = new ArrayList<>();
        for (Permission permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.permission);
            }
        }
        if (missing.isEmpty()) {
            return null;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return new PermissionManager(activity);
    }

    /**
     * Returns true when the result answered this manager's request.
     */
    public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "缺少必要的权限，请在设置中开启后重试", Toast.LENGTH_LONG).show();
                activity.finish();
                return true;
            }
        }
        activity.init();
        return true;
    }
}
