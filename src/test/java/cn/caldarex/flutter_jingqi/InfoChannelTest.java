/*
 * Drives MainActivity's Flutter method channel through TestSupport.call and checks replies,
 * permission requests and their results, lifecycle handling, the update dialog and toasts. setUp
 * resets static state, declares BLE support and maps BluetoothLeService to a real Robolectric
 * service binder before building the activity, so binding to that service succeeds. Messages the
 * app sends to Flutter are read back by method name with sent, and UI effects are checked through
 * shadows after idling the main looper.
 */
package cn.caldarex.flutter_jingqi;

import static cn.caldarex.flutter_jingqi.TestSupport.call;
import static cn.caldarex.flutter_jingqi.TestSupport.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.widget.Button;
import app.bluetooth.BleManager;
import app.device.DeviceUtils;
import cn.caldarex.device.BluetoothLeService;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoChannelTest {
    private static final String SCAN = "android.permission.BLUETOOTH_SCAN";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Builds an argument map from alternating keys and values; an odd count throws on the missing
     * last value.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Sets the two fields that count as an attached USB device: a shadow-created UsbDevice and
     * deviceType 1.
     */
    private void usbMeterPresent() {
        activity.usbDevice = Shadow.newInstanceOf(UsbDevice.class);
        activity.deviceType = 1;
    }

    @Test
    public void answersInfoIdConsentPackagesAndUsb() {
        // Before consent the device info carries an empty uuid, while getDeviceId still returns a
        // generated id.
        assertTrue(((String) call(activity, "getDeviceInfo", null).value).contains("\"uuid\":\"\""));
        assertTrue(((String) call(activity, "getDeviceId", null).value).matches("ID_[0-9a-f]{32}"));
        call(activity, "setPrivacyConsent", args("allowed", true));
        assertTrue(DeviceUtils.identifiersAllowed);
        assertEquals(true, call(activity, "isPackageInstalled", args("packageName", activity.getPackageName())).value);
        assertEquals(false, call(activity, "isPackageInstalled", args("packageName", "no.such.app")).value);
        // With no USB device, isUsbConnected is false and sendData answers false. With one
        // attached, the first becomes true and sendData answers -1, so the reply type differs
        // between the two cases.
        assertEquals(false, call(activity, "isUsbConnected", null).value);
        assertEquals(false, call(activity, "sendData", args("data", new byte[]{1})).value);
        usbMeterPresent();
        assertEquals(true, call(activity, "isUsbConnected", null).value);
        assertEquals(-1, call(activity, "sendData", args("data", new byte[]{1})).value);
    }

    @Test
    public void unknownMethodsAndMissingArgumentsAreRefused() {
        assertTrue(call(activity, "noSuchMethod", null).notImplemented);
        // Each of these methods answers an empty argument map with an error reply rather than
        // throwing. showUpdateDialog given only minVersion names apkPath in its error.
        for (String m : new String[]{"setPrivacyConsent", "isPackageInstalled", "sendData", "showUpdateDialog"}) {
            assertNotNull(m, call(activity, m, args()).error);
        }
        assertTrue(call(activity, "showUpdateDialog", args("minVersion", 1)).error.contains("apkPath"));
    }

    @Test
    public void asksForScanAndLocationPermissions() {
        call(activity, "requestBluetoothScanPermission", null);
        PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        // Scan and location permission requests use codes 103 and 104, which
        // onRequestPermissionsResult uses below to tell them apart.
        assertEquals(103, r.requestCode);
        assertTrue(Arrays.asList(r.requestedPermissions).contains(SCAN));
        call(activity, "requestLocationPermission", null);
        r = shadowOf(activity).getLastRequestedPermission();
        assertEquals(104, r.requestCode);
        assertTrue(Arrays.asList(r.requestedPermissions).contains("android.permission.ACCESS_FINE_LOCATION"));
    }

    private boolean scanDenied() {
        // A denied scan permission is persisted under bluetooth_scan_denied in the
        // permission_status preferences.
        return activity.getSharedPreferences("permission_status", 0).getBoolean("bluetooth_scan_denied", false);
    }

    @Test
    public void permissionAnswersAreReportedStoredAndStartTheScan() {
        String[] perms = {SCAN};
        // -1 and 0 are the platform's PERMISSION_DENIED and PERMISSION_GRANTED values. A denial is
        // reported and stored but starts no scan.
        activity.onRequestPermissionsResult(103, perms, new int[]{-1});
        assertTrue(sent("permission_result").get(0).contains("granted=false"));
        assertTrue(scanDenied());
        assertFalse(BleManager.scanRequested);
        // The permission is granted in the shadow application as well as in the result array, then
        // the grant clears the stored denial and requests a scan.
        shadowOf(activity.getApplication()).grantPermissions(SCAN);
        activity.onRequestPermissionsResult(103, perms, new int[]{0});
        assertTrue(sent("permission_result").get(1).matches("(?=.*type=bluetooth_scan)(?=.*granted=true).*"));
        assertFalse(scanDenied());
        assertTrue(BleManager.scanRequested);
        // Code 104 reports a location result, while the unknown code 7 sends nothing, so the count
        // stays at three.
        activity.onRequestPermissionsResult(104, perms, new int[]{0});
        assertTrue(sent("permission_result").get(2).matches("(?=.*type=location)(?=.*granted=true).*"));
        activity.onRequestPermissionsResult(7, perms, new int[]{0});
        assertEquals(3, sent("permission_result").size());
    }

    @Test
    public void noScanOnGrantWhileAUsbMeterIsPresent() {
        shadowOf(activity.getApplication()).grantPermissions(SCAN);
        // With a USB device present, a granted scan permission is still reported, but no scan is
        // requested.
        usbMeterPresent();
        activity.onRequestPermissionsResult(103, new String[]{SCAN}, new int[]{0});
        assertTrue(sent("permission_result").get(0).contains("granted=true"));
        assertFalse(BleManager.scanRequested);
    }

    @Test
    public void lifecycleHoldsWakeLockAndCleansUp() {
        // setup already ran onResume, which is reported on the lifecycle channel and holds a wake
        // lock until pause releases it.
        assertEquals("{event=onResume}", sent("lifecycle").get(0));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Set by hand so destroy can be seen clearing it. Destroy also unbinds the BLE service
        // connection and unregisters mReceiver.
        activity.readerActive = true;
        controller.stop().destroy();
        assertFalse(activity.readerActive);
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(BleManager.serviceConnection));
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver == activity.mReceiver));
    }

    private AlertDialog updateDialog(Map<String, Object> a) {
        call(activity, "showUpdateDialog", a);
        // Idles the main looper so any posted dialog work has run before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateDialogInstallsTheApkThroughTheFileProvider() {
        File apk = new File(activity.getFilesDir(), "app.apk");
        AlertDialog d = updateDialog(args("minVersion", 1, "apkPath", apk.getPath(), "message", "v2"));
        // The title and the positive button's label are fixed strings, while the message comes
        // from the message argument.
        assertEquals("提示更新", shadowOf(d).getTitle().toString());
        assertEquals("v2", shadowOf(d).getMessage().toString());
        Button install = d.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("立即更新", install.getText().toString());
        // Clicking install starts ACTION_VIEW for a content URI under the app's fileprovider
        // authority, with the files directory mapped to the files segment. The intent carries the
        // package-archive MIME type and grants read access to the URI.
        install.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("content://cn.caldarex.flutter_jingqi.fileprovider/files/app.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updateCanBePostponedOnlyAboveTheMinimumVersion() {
        String apk = new File(activity.getFilesDir(), "app.apk").getPath();
        String text = "新版本已经下载完成，是否现在安装？";
        // An empty or missing message falls back to a default text. The negative button has empty
        // text for minVersion 1 and a label for minVersion 0.
        AlertDialog d = updateDialog(args("minVersion", 1, "apkPath", apk, "message", ""));
        assertEquals(text, shadowOf(d).getMessage().toString());
        assertEquals("", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        d = updateDialog(args("minVersion", 0, "apkPath", apk));
        assertEquals(text, shadowOf(d).getMessage().toString());
        assertEquals("下次再说", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void newVersionToastShowsFromAnyThread() throws Exception {
        call(activity, "showNewVersionToast", null);
        assertEquals("已有新的版本", ShadowToast.getTextOfLatestToast());
        // Resetting clears the first toast, so the second assertion cannot pass on it.
        ShadowToast.reset();
        // The helper is called from a background thread, and the toast is checked only after the
        // thread is joined and the main looper has been idled.
        Thread t = new Thread(() -> DeviceUtils.showNewVersionToast(activity));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已有新的版本", ShadowToast.getTextOfLatestToast());
    }
}
