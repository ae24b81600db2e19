package com.example.olsencheung.lockyourphoneproject;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device-admin receiver: the component whose rights MainActivity and intro ask for,
 * check and revoke. Its policies are in res/xml/device_admin.xml.
 */
public class Controller extends DeviceAdminReceiver {
}
