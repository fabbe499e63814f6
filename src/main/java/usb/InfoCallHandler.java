/*
 * Routes method calls from the Flutter info channel to device utilities, the host MainActivity and
 * the BLE service. onMethodCall switches on the method name, checks the required arguments,
 * performs the action and replies on the given Result exactly once; a missing argument becomes an
 * INVALID_ARGUMENT error through missing. sendData prefers the activity's USB output endpoint and
 * otherwise falls back to writeBle, which looks up the restorer's service and characteristic on
 * the GATT of BleManager's service. Most action calls reply success(null) at once, before any
 * asynchronous effect such as a permission dialog completes.
 */
package usb;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import app.bluetooth.BleManager;
import app.device.DeviceUtils;
import app.update.UpdateDialogTask;

import cn.caldarex.device.BluetoothLeService;
import cn.caldarex.flutter_jingqi.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

/** Answers the Flutter side's calls on the channel caldarex.flutter.io/info. */
public final class InfoCallHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;

    public InfoCallHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every case replies and then returns, so no case falls through; a method name not listed
        // gets notImplemented.
        switch (call.method) {
            case "getDeviceInfo":
                result.success(DeviceUtils.getDeviceInfo());
                return;
            case "getDeviceId":
                result.success(DeviceUtils.getDeviceId());
                return;
            case "setPrivacyConsent": {
                // A boolean argument that is absent comes back as null from call.argument, which
                // is why it is held boxed and checked before unboxing.
                Boolean allowed = call.argument("allowed");
                if (allowed == null) {
                    missing(result, "allowed");
                    return;
                }
                // The consent is kept in a static flag on DeviceUtils, so it lasts beyond this
                // handler and applies to every later caller.
                DeviceUtils.identifiersAllowed = allowed;
                result.success(null);
                return;
            }
            case "startMeasure":
                // The reply does not report whether a measurement actually started; it is
                // success(null) in every case.
                MainActivity.toggleMeasure(1);
                result.success(null);
                return;
            case "stopMeasure":
                MainActivity.toggleMeasure(0);
                result.success(null);
                return;
            case "isPackageInstalled": {
                String packageName = call.argument("packageName");
                if (packageName == null) {
                    missing(result, "packageName");
                    return;
                }
                // The package lookup needs a Context, so the host activity is passed to the static
                // helper.
                result.success(MainActivity.isPackageInstalled(activity, packageName));
                return;
            }
            case "isUsbConnected":
                result.success(activity.isUsbConnected());
                return;
            case "sendData": {
                byte[] data = call.argument("data");
                if (data == null) {
                    missing(result, "data");
                    return;
                }
                // USB wins when a device is connected: the bytes go to the activity's output
                // endpoint and that write's result is the reply; otherwise the BLE write's boolean
                // is returned.
                result.success(activity.isUsbConnected() ? activity.writeOutput(activity.outEndpoint, data) : writeBle(data));
                return;
            }
            case "requestBluetoothScanPermission":
                // From API 31 BLE scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT, while
                // earlier levels need coarse location; the request code is 103.
                activity.requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                        : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
                // The reply is sent before the user answers, so it carries no grant result.
                result.success(null);
                return;
            case "requestLocationPermission":
                // Fine and coarse location are asked together under request code 104.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 104);
                result.success(null);
                return;
            case "showNewVersionToast":
                DeviceUtils.showNewVersionToast(activity);
                result.success(null);
                return;
            case "showUpdateDialog": {
                Integer minVersion = call.argument("minVersion");
                String apkPath = call.argument("apkPath");
                if (minVersion == null || apkPath == null) {
                    // When both arguments are absent, minVersion is named because it is checked
                    // first.
                    missing(result, minVersion == null ? "minVersion" : "apkPath");
                    return;
                }
                // The dialog task runs on the UI thread; message is optional and is passed on as
                // is, which may be null.
                activity.runOnUiThread(new UpdateDialogTask(minVersion, new File(apkPath), call.argument("message")));
                result.success(null);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    private static void missing(MethodChannel.Result result, String name) {
        // The error code and message are fixed, and there are no error details.
        result.error("INVALID_ARGUMENT", name + " is required", null);
    }

    /** Writes to the restorer's characteristic; false without a GATT connection or the characteristic. */
    private static boolean writeBle(byte[] data) {
        BluetoothLeService service = BleManager.service;
        // Without a bound service or an open GATT, the write fails without touching BLE.
        if (service == null || service.bluetoothGatt == null) {
            return false;
        }
        BluetoothGattService gattService = service.bluetoothGatt.getService(BleManager.serviceUuid);
        // A missing service short-circuits to a null characteristic, so both lookups failing end
        // in the same false.
        BluetoothGattCharacteristic characteristic = gattService == null ? null : gattService.getCharacteristic(BleManager.writeUuid);
        // The result is also false when the service's permission gate or the write itself refuses.
        return characteristic != null && service.writeCharacteristic(characteristic, data);
    }
}
