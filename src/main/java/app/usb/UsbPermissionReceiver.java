/*
 * Receives USB broadcasts for MainActivity and routes them by action. A permission reply hands the
 * device to handleDevice or turns Bluetooth scanning off. An attach hands the new device to
 * handleDevice. A detach of the current device stops the reader, closes USB, resets usbDevice and
 * deviceType, and then either disables the Bluetooth scan or starts one.
 */
package app.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import app.bluetooth.BleManager;
import cn.caldarex.flutter_jingqi.MainActivity;

public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("BroadcastReceiver", "action=" + action);
        // The device extra may be absent, leaving device null; each branch below handles that case
        // differently.
        UsbDevice device = intent.getParcelableExtra("device");
        if ("com.linc.USB_PERMISSION".equals(action)) {
            // With no device extra, the reply is taken to concern the activity's current
            // usbDevice.
            UsbDevice permittedDevice = device == null ? this.activity.usbDevice : device;
            synchronized (this) {
                boolean grantedExtra = intent.getBooleanExtra("permission", false);
                // Success is judged by hasUsbPermission, not by the permission extra, which is
                // only logged. An extra of false with permission already held still counts as
                // granted.
                if (permittedDevice != null && this.activity.hasUsbPermission(permittedDevice)) {
                    Toast.makeText(MainActivity.instance, "USB\u6388\u6743\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                    Log.i("USB", "USB permission granted: " + permittedDevice.getDeviceName() + ", grantedExtra=" + grantedExtra);
                    this.activity.handleDevice(permittedDevice);
                } else {
                    Toast.makeText(MainActivity.instance, "USB\u6388\u6743\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                    String deviceName = permittedDevice == null ? "null" : permittedDevice.getDeviceName();
                    Log.w("USB", "USB permission denied, device=" + deviceName);
                    this.activity.disableBluetoothScan();
                }
            }
            return;
        }
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
            Toast.makeText(MainActivity.instance, "\u6709\u65b0\u7684\u8bbe\u5907\u63d2\u5165\u4e86\uff01", Toast.LENGTH_SHORT).show();
            // This branch does no permission check of its own before handing over the device.
            this.activity.handleDevice(device);
            return;
        }
        if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
            Toast.makeText(MainActivity.instance, "\u8bbe\u5907\u62d4\u51fa\u4e86\uff01", Toast.LENGTH_SHORT).show();
            // Teardown runs when either device is unknown or the names match. A detached device
            // whose name differs from the current usbDevice only produces the toast.
            if (this.activity.usbDevice == null || device == null || this.activity.usbDevice.getDeviceName().equals(device.getDeviceName())) {
                this.activity.stopReader();
                this.activity.closeUsb(true);
                this.activity.usbDevice = null;
                this.activity.deviceType = 3;
                // Checked after closeUsb and the reset above. True keeps Bluetooth scanning
                // disabled; otherwise a BLE scan starts if the version-specific permission is
                // granted.
                if (this.activity.isUsbConnected()) {
                    this.activity.disableBluetoothScan();
                } else {
                    // API 31+ needs BLUETOOTH_SCAN, older versions coarse location.
                    boolean scanAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? this.activity.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED : this.activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                    if (scanAllowed) {
                        BleManager.startScan();
                    } else {
                        // Without the permission the scan is skipped and only a warning is logged.
                        Log.w("Bluetooth", "\u672a\u83b7\u5f97\u84dd\u7259\u626b\u63cf\u6743\u9650\uff0c\u6682\u4e0d\u626b\u63cf");
                    }
                }
            }
        }
    }

    public UsbPermissionReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
