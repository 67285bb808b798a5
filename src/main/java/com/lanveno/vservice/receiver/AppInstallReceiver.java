/*
 * Forwards package install and uninstall broadcasts to the NotificationManager singleton, passing
 * the bare package name and skipping any broadcast marked as replacing.
 */
package com.lanveno.vservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.manager.NotificationManager;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        LogUtils.debug2("AppInstallReceiver", "action:"+action);
        // An update arrives as REMOVED then ADDED, both replacing; the package keeps its setting.
        if( action != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
        {
            // Fetched only once a non-replacing action is known, and shared by the add and remove
            // branches.
            NotificationManager notificationManager = NotificationManager.getInstance();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED))
            {
                // The intent data is a package: URI, so its scheme-specific part is the package
                // name, e.g. package:com.example.app yields com.example.app.
                notificationManager.handlePackageAdded(intent.getData().getSchemeSpecificPart());
            }
            else if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
            {
                notificationManager.handlePackageRemoved(intent.getData().getSchemeSpecificPart());
            }
            else if(action.equals(Intent.ACTION_PACKAGE_REPLACED))
            {
                //uninstall and reinstall a new one.
            }
        }
        return;

    } 
}
