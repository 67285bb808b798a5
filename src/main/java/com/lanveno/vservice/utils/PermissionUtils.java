package com.lanveno.vservice.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;

import java.util.ArrayList;

/**
 * Runtime permissions by request code: each code stands for a group of Android permissions.
 * The start asks for every group the app uses; screens ask for one group when a job needs it.
 */
public class PermissionUtils {

    public static final int CODE_PHONE = 200;
    public static final int CODE_CAMERA_STORAGE = 201;
    public static final int CODE_CALL_LOG = 202;
    public static final int CODE_CONTACTS = 203;
    public static final int CODE_CAMERA = 204;
    public static final int CODE_STORAGE = 205;

    /** The groups asked for at the start, in this order. */
    private static final int[] START_CODES = {CODE_PHONE, CODE_CALL_LOG, CODE_CONTACTS, CODE_CAMERA, CODE_STORAGE};

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static String[] getPermissions(int code) {
        switch (code) {
            case CODE_PHONE:
                return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
            case CODE_CAMERA_STORAGE:
                return new String[]{Manifest.permission.CAMERA, STORAGE[0], STORAGE[1]};
            case CODE_CALL_LOG:
                return new String[]{Manifest.permission.READ_CALL_LOG};
            case CODE_CONTACTS:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case CODE_CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case CODE_STORAGE:
                return STORAGE;
            default:
                return new String[0];
        }
    }

    private static boolean isGranted(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when some group the start asks for is still denied. */
    public static boolean shouldRequestPermissions() {
        return !getDeniedPermissions(VAppImpl.getApp()).isEmpty();
    }

    /** The start's groups that are not all granted. */
    public static ArrayList<Integer> getDeniedPermissions(Context context) {
        ArrayList<Integer> denied = new ArrayList<Integer>();
        for (int code : START_CODES) {
            if (!isPermissionGranted(context, code)) {
                denied.add(code);
            }
        }
        return denied;
    }

    public static boolean hasAllPermissions(Context context, ArrayList<Integer> codes) {
        for (Integer code : codes) {
            if (!isPermissionGranted(context, code)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPermissionGranted(Context context, int code) {
        return isGranted(context, getPermissions(code));
    }

    /** Asks for the groups' permissions together; the first code is the request code. */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, Integer[] codes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || codes.length == 0) {
            return;
        }
        ArrayList<String> permissions = new ArrayList<String>();
        for (Integer code : codes) {
            for (String permission : getPermissions(code)) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        activity.requestPermissions(permissions.toArray(new String[permissions.size()]), codes[0]);
    }

    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A dialog telling what is missing, whose button opens this app's system settings page. */
    public static AlertDialog.Builder createPermissionDialog(final Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.permission_goto_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
    }

    public static AlertDialog.Builder buildPermissionDialog(Activity activity, String message) {
        return createPermissionDialog(activity, message);
    }

    public static boolean hasCameraPermission(Context context) {
        return isPermissionGranted(context, CODE_CAMERA);
    }

    public static boolean hasCameraStoragePermission(Context context) {
        return isPermissionGranted(context, CODE_CAMERA_STORAGE);
    }

    public static boolean hasStoragePermission(Context context) {
        return isPermissionGranted(context, CODE_STORAGE);
    }

    public static boolean checkStoragePermission(Context context) {
        return hasStoragePermission(context);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return isGranted(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasPhonePermission(Context context) {
        return isPermissionGranted(context, CODE_PHONE);
    }

    public static boolean hasCallLogPermission(Context context) {
        return isPermissionGranted(context, CODE_CALL_LOG);
    }

    /** Drawing over other apps: granted at install before Android 6, a user setting after. */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean checkPermission(Context context) {
        return canDrawOverlays(context);
    }

    /** Draw-over and write-settings, the two special permissions the guide may ask for. */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Context context) {
        return canDrawOverlays(context)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context));
    }

    /**
     * Outside Flyme, Android 6 and later hand draw-over and write-settings to the user, so the
     * guide shows a page for each; Flyme grants them in its app security screen.
     */
    public static boolean isGuideRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PlatformUtils.isFlymeOs();
    }

    /** From Android 6 the float windows exist only once the service has started them. */
    public static boolean isServiceRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** What the cover screen needs: notification access and overlays, plus the guide's pages. */
    public static boolean hasRequiredPermissions(Context context) {
        return PlatformUtils.canShowOverlay(context) && (!isGuideRequired() || hasPermission(context));
    }

    public static void openDrawOverSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void openWriteSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
