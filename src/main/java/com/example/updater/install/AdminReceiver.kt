package com.example.updater.install

import android.app.admin.DeviceAdminReceiver

/** Lets the app be made device owner (see res/xml/device_admin.xml), so its installs need no confirmation. */
class AdminReceiver : DeviceAdminReceiver()
