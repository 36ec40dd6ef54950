/*
 * Device-admin receiver adding nothing to DeviceAdminReceiver's default behavior.
 */
package com.mirefen.sport.yuyin;

import android.app.admin.DeviceAdminReceiver;

public class YNAdminReceiver extends DeviceAdminReceiver {
}
