/*
 * Checks and requests Android runtime permissions for an activity and explains refusals. A request
 * code comes from a shared counter and is returned to the caller: 0 means already granted, -1
 * means the per-activity limit stopped the request, and any other value is the code passed to the
 * system. When the activity is a BaseActivity, it also shows that activity's permission dialog
 * and, in resume mode, tracks repeat requests through it. showPermissionTip builds a confirm
 * dialog whose right button opens this app's system settings page through openAppSettings.
 */
package com.zennetra.picamera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.Permission;
import com.zennetra.picamera.dialog.CenterDialog;

public class PermissionUtils {
	private static final String TAG = "p1";
	private static final int REQUEST_CODE = 1;

	/**
	 * Request code mapper.
	 */
	private static synchronized int nextRequestCode() {
		// The counter wraps before it can overflow, so codes stay in 1 to Integer.MAX_VALUE - 1.
		// For example, when the counter holds Integer.MAX_VALUE - 1, it resets to 0 and this call
		// returns 1.
		if (requestCounter == Integer.MAX_VALUE - 1) {
			requestCounter = 0;
		}
		return ++requestCounter;
	}

	/**
	 * This static counter is only changed inside the synchronized nextRequestCode, so concurrent
	 * requests get distinct codes until it wraps.
	 */
	private static int requestCounter = 0;
	/**
	 * Permission request starts.
	 *
	 * @param permissionName the permission to be obtained, such as Manifest.permission.CAMERA
	 */
	public static int requestPermission(@NonNull Activity activity, @NonNull String permissionName) {
		// This is the same as the limited form with resume false, so it never returns -1.
		return requestPermissionLimited(activity, permissionName, false);
	}

	public static boolean hasPermission(@NonNull Context context, @NonNull String permissionName) {
		int ret = ContextCompat.checkSelfPermission(context, permissionName);
		return ret == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isRequiredPermission(String permission){
		// Only audio recording, external storage writing and camera count as required. A null or
		// empty name gives false.
		return !TextUtils.isEmpty(permission) && (permission.equals(Manifest.permission.RECORD_AUDIO)
				|| permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| permission.equals(Manifest.permission.CAMERA));
	}

	public static int requestPermissionWithCode(@NonNull Activity activity, @NonNull String permissionName, int requestCode) {
		// The single name is wrapped in an array, so the given code is returned even when the
		// permission is already granted.
		return requestPermissionsWithCode(activity, new String[]{permissionName}, requestCode);
	}

	/**
	 * 权限请求「有限制」：记录请求次数，请求前先判断请求次数。
	 *
	 * @return 本次会请求的请求码；-1表示因为超过最大请求限制。
	 */
	public static int requestPermissionLimited(@NonNull Activity activity, @NonNull String permissionName, boolean resume) {
		Logger.debug(TAG,"requestPermissions, permissionName : " + permissionName);
		int ret = ContextCompat.checkSelfPermission(activity, permissionName);
		if (ret != PackageManager.PERMISSION_GRANTED) {
			// A code is drawn before the limit check, so a request refused with -1 still moves the
			// shared counter on.
			int requestCode = nextRequestCode();
			if (activity instanceof BaseActivity){
				BaseActivity baseAct = (BaseActivity) activity;
				if (resume) {
					// This local value is the activity's own figure for this permission and hides
					// the static counter of the same name. When it is 1 or more, the method
					// returns -1 without asking the system; otherwise putPermission is called
					// before asking.
					int requestCounter = baseAct.getPermission(permissionName);
					if (requestCounter >= 1) {
						Logger.debug(TAG,"requestPermissions, The maximum number of requests has been reached in onResume");
						requestCode = -1;
						return requestCode;
					}
					baseAct.putPermission(permissionName);
				}
				// The activity's dialog is shown before the system prompt. An Activity that is not
				// a BaseActivity skips both the limit and the dialog.
				baseAct.showPermissionDialog(Permission.fromName(permissionName));
			}

			// Both branches request the permission the same way.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
					permissionName)) {
				ActivityCompat.requestPermissions(activity, new String[]{permissionName},
						requestCode);
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{permissionName},
						requestCode);
			}
			return requestCode;
		}
		// 0 means the permission is already granted, so no prompt or dialog was shown.
		return 0;
	}

	public static int requestPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
		// The loop returns at the first name that is not granted, so each call asks for only one
		// permission. Callers call again to reach the next one.
		if (null != permissions && 0 != permissions.length) {
			for (String permissionName : permissions) {
				int request = requestPermission(activity, permissionName);
				if (0 != request) {
					return request;
				}
			}
		}

		return 0;
	}

	/**
	 * Requests every ungranted permission together under the same code, and returns that code even
	 * if all were already granted. A null or empty array gives 0.
	 */
	public static int requestPermissionsWithCode(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
		if (null != permissions && 0 != permissions.length) {
			// Missing permissions are collected so the system gets them all in one request under
			// the caller's code. Each missing one still shows its own BaseActivity dialog.
			List<String> pending = new ArrayList<>();
			for (String permissionName : permissions) {
				Logger.debug(TAG,"requestPermissions, permissionName : " + permissionName);
				if (!hasPermission(activity, permissionName)) {
					pending.add(permissionName);
					if (activity instanceof BaseActivity){
						((BaseActivity)activity).showPermissionDialog(Permission.fromName(permissionName));
					}
				}
			}
			if (!pending.isEmpty()) {
				ActivityCompat.requestPermissions(activity, pending.toArray(new String[0]), requestCode);
			}
			return requestCode;
		} else {
			return 0;
		}
	}

	/**
	 * 权限请求「有限制」：记录请求次数，请求前先判断请求次数。
	 */
	public static int requestPermissionsLimited(@NonNull Activity activity, @NonNull String[] permissions,
										   boolean resume) {
		// Works like requestPermissions, but uses the limited request. A -1 from the limit also
		// ends the loop and is returned.
		if (null != permissions && 0 != permissions.length) {
			for (String permissionName : permissions) {
				int request = requestPermissionLimited(activity, permissionName, resume);
				if (0 != request) {
					return request;
				}
			}
		}
		return 0;
	}

	public static void showPermissionTip(final Activity hostActivity, final String permissionName) {
		Logger.debug(TAG, "showPermissionTip, permissionName : " + permissionName);
		// Only microphone, storage and camera permissions get a description string. For any other
		// name, tipId stays -1.
		int tipId = -1;
		String permissionDesc = "";
		if (TextUtils.equals(permissionName, Manifest.permission.RECORD_AUDIO)){
			tipId = R.string.permission_microphone;
			permissionDesc = hostActivity.getString(tipId);
		} else if (TextUtils.equals(permissionName, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			tipId = R.string.permission_storage;
			permissionDesc = hostActivity.getString(tipId);
		} else if (TextUtils.equals(permissionName, Manifest.permission.CAMERA)) {
			tipId = R.string.permission_camera;
			permissionDesc = hostActivity.getString(tipId);
		}
		final String permission = permissionDesc;

		String permissionTip = hostActivity.getString(R.string.permission_tip) ;
		// The description is put into the permission_tip format string. Then the first place it
		// appears in that text is colored red.
		permissionTip = String.format(permissionTip,permission);
		SpannableString spString = new SpannableString(permissionTip);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
		int startIndex = permissionTip.indexOf(permission);
		int endIndex = startIndex + permission.length();
		spString.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The left button is Cancel and the right button is Authorize. Cancel, left and right each
		// close the host's BaseActivity permission dialog first.
		final CenterDialog dialog = new CenterDialog(false, null);
		dialog.setLeftText(hostActivity.getString(R.string.cancel),false).setRightText(hostActivity.getString(R.string.permission_authorize), true).setHintText(spString);
		dialog.setListener(new CenterDialog.CancelListener() {
			@Override
			public void onCancel() {
				if (hostActivity != null && hostActivity instanceof BaseActivity){
					((BaseActivity)hostActivity).dismissPermissionDialog();
				}
			}

			@Override
			public void onLeftClick(CenterDialog dialog) {
				if (hostActivity != null && hostActivity instanceof BaseActivity){
					((BaseActivity)hostActivity).dismissPermissionDialog();
				}
				dialog.dismiss();
			}

			@Override
			public void onRightClick(CenterDialog dialog) {
				if (hostActivity != null && hostActivity instanceof BaseActivity){
					((BaseActivity)hostActivity).dismissPermissionDialog();
				}
				// Only the right button leads to the app's system settings page.
				openAppSettings(hostActivity);
				dialog.dismiss();
			}
		});
		// The host must be an AppCompatActivity for its fragment manager. The time-based tag gives
		// each shown dialog a different tag.
		DialogUtils.show(((AppCompatActivity)hostActivity).getSupportFragmentManager(), dialog, "permissionDialog"+System.currentTimeMillis());
	}

	/**
	 * 跳转到应用设置界面，让用户打开权限
	 */
	public static void openAppSettings(Activity activity) {
		String packageName = activity.getPackageName();
		// The package: URI together with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's own
		// details screen. FLAG_ACTIVITY_NEW_TASK starts that screen in its own task.
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
		activity.startActivity(intent);
	}
}
