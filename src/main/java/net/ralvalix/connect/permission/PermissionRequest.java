/*
 * Asks for fine and coarse location permission through AndPermission. The result is routed by
 * request code to the caller's PermissionCallback. Build an instance with a non-null callback and
 * then call request.
 */
package net.ralvalix.connect.permission;

import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 定位权限请求：用 AndPermission 申请精确和粗略定位权限，结果通过 PermissionCallback 返回
 */
public class PermissionRequest {

    /**
     * Results come back tagged with this code, and the listener ignores any other code.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 100;

    private Activity mActivity;
    private PermissionCallback mCallback;

    public PermissionRequest(Activity activity, PermissionCallback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    public void request() {
        AndPermission.with(mActivity)
                .requestCode(REQUEST_CODE_PERMISSION_LOCATION)
                .permission(new String[]{
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION})
                .callback(permissionListener)
                .start();
    }

    /**
     * A field initialiser, so the listener exists as soon as the object is built, before request
     * can pass it on.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
                // mCallback is used without a null check, so the constructor must be given a
                // callback.
                mCallback.onSuccessful();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
                mCallback.onFailure();
            }
        }
    };

    public interface PermissionCallback {
        void onSuccessful();

        void onFailure();
    }
}
