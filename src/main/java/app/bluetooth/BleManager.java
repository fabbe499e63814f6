/*
 * Static Bluetooth LE manager whose public fields are the shared state that GattEventReceiver,
 * GattCallback and the timer tasks read and write: adapter, current device, bound service,
 * activity, discovered characteristics and status flags. connect() stops any scan, tells Flutter
 * it is "connecting", re-registers gattReceiver for the four GATT actions, asks the service to
 * connect to the device's address and schedules follow-up tasks. When services are discovered,
 * GattEventReceiver fills notifyList and the characteristic fields, and startNotifications()
 * copies that list into readQueue for a repeating task to work through. disconnect() resets the
 * same state, and activity must be set before scanning can start.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import compat.PermissionCompat;

import cn.caldarex.device.BluetoothLeService;
import cn.caldarex.flutter_jingqi.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * 蓝牙管理静态 API。
 * 提供 connect / disconnect / 扫描 / 停止测量等能力。
 */
public abstract class BleManager {
    /**
     * When non-null, saveLog appends every logged text to this stream as raw bytes.
     */
    public static FileOutputStream logStream = null;

    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothDevice device;
    public static String deviceAddress;
    public static BluetoothLeService service;
    public static MainActivity activity;

    /**
     * Checked by GattEventReceiver after service discovery: 1 starts battery reads and
     * notifications, 2 reports a "connected-hyy" state to Flutter, and any other value does
     * nothing further.
     */
    public static int connectMode;
    /**
     * Set by GattEventReceiver when a discovered characteristic UUID matches; stopMeasure writes
     * to it, and disconnect() sets it back to null along with the three fields below.
     */
    public static BluetoothGattCharacteristic controlCharacteristic;
    public static BluetoothGattCharacteristic timeCharacteristic;
    public static BluetoothGattCharacteristic batteryCharacteristic;
    public static BluetoothGattCharacteristic dataCharacteristic;

    /**
     * Appended on every services-discovered event and copied into readQueue by startNotifications;
     * entries accumulate across discoveries until disconnect() clears the list.
     */
    public static final ArrayList<BluetoothGattCharacteristic> notifyList = new ArrayList<>();
    public static final ArrayList<BluetoothGattCharacteristic> readQueue = new ArrayList<>();
    /**
     * Each holds the text after "Sleep:" or "Offline:" from data broadcasts, appended in arrival
     * order and cleared by disconnect().
     */
    public static final ArrayList<String> sleepData = new ArrayList<>();
    public static final ArrayList<String> offlineData = new ArrayList<>();

    /**
     * Set true by the GATT_CONNECTED broadcast and false by the disconnected broadcast or
     * disconnect(); connect, disconnect and startScan all return early based on it.
     */
    public static boolean connected = false;
    /**
     * Set when a "Heartrate" or "Battery" payload arrives and reset to false by the disconnected
     * broadcast.
     */
    public static boolean heartRateReceived = false;
    public static boolean batteryReceived = false;
    /**
     * True from the moment startScan commits to a scan until stopScan clears it; startScan uses it
     * to stop a running scan before starting another.
     */
    public static boolean scanning;
    /**
     * Set by startScan once its permission checks pass, before the connected and adapter checks,
     * so it is set even when no scan actually starts.
     */
    public static boolean scanRequested = false;
    public static boolean measuring = false;

    public static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID writeUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    public static final BluetoothServiceConnection serviceConnection = new BluetoothServiceConnection();
    public static final GattEventReceiver gattReceiver = new GattEventReceiver();

    /**
     * Does nothing when already connected. Each call that gets past that check schedules a new
     * repeating Timer task and a one-shot Handler task, so repeated calls stack them. The
     * no-argument Handler binds to the calling thread's Looper, so this must run on a thread that
     * has one, such as the main thread.
     */
    public static void connect() {
        if (connected) {
            return;
        }
        // Any running scan is stopped before connecting, so scan results stop arriving while the
        // connection is set up.
        stopScan();
        HashMap connectingState = new HashMap();
        connectingState.put("state", "connecting");
        connectingState.put("detail", "");
        MainActivity.notifyFlutter("connect_state", connectingState);
        // gattReceiver is registered once at a time: a registration left by an earlier call or
        // resume is dropped first.
        unregisterGattReceiver(activity);
        // Both branches build the same four-action filter and register with RECEIVER_NOT_EXPORTED;
        // only the SDK check separates them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            IntentFilter localFilter = new IntentFilter();
            localFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
            localFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            localFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            localFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
            PermissionCompat.registerReceiver(activity, gattReceiver, localFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            IntentFilter legacyFilter = new IntentFilter();
            legacyFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
            legacyFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            legacyFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            legacyFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
            PermissionCompat.registerReceiver(activity, gattReceiver, legacyFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        // The GATT connection is only requested when the service is bound and a device has been
        // chosen; without both, only the "connecting" message and the scheduled tasks take effect.
        if (service != null) {
            BluetoothDevice target = device;
            if (target != null) {
                Log.e("bluetooth", "connet device address:" + target);
                if (!connected) {
                    service.connect(target.getAddress());
                }
            }
        }
        // Task 0 first runs 5 s after this call and then every 5 s (5 s, 10 s, 15 s, ...), while
        // task 1 runs once on this thread's Looper at 15 s.
        new Timer().schedule(new BluetoothTimerTask(0), 5000L, 5000L);
        new Handler().postDelayed(new BluetoothRunnable(1), 15000L);
    }

    /** Drops gattReceiver's registration with this context, if it has one. */
    public static void unregisterGattReceiver(Context context) {
        // Android throws IllegalArgumentException for a receiver that is not registered with this
        // context; ignoring it lets connect() call this unconditionally.
        try {
            context.unregisterReceiver(gattReceiver);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    /**
     * Returns without change unless connected and a device is set. State is cleared right away
     * without waiting for the GATT disconnect broadcast; when that broadcast arrives,
     * GattEventReceiver resets the flags again and restarts scanning.
     */
    public static void disconnect() {
        if (!connected) {
            return;
        }
        if (device == null) {
            return;
        }
        if (service != null) {
            service.disconnect();
        }
        device = null;
        connected = false;
        notifyList.clear();
        readQueue.clear();
        controlCharacteristic = null;
        batteryCharacteristic = null;
        timeCharacteristic = null;
        dataCharacteristic = null;
        sleepData.clear();
        offlineData.clear();
    }

    /**
     * Creates one callback on first use and returns the same instance afterwards, because the
     * scanner stops a scan by matching the callback object it was started with.
     */
    public static ScanCallback getScanCallback() {
        if (scanCallback == null) {
            Log.w("bluetooth ", "开始扫描蓝牙设备");
            scanCallback = new BluetoothScanCallback();
        }
        return scanCallback;
    }
    public static BluetoothScanCallback scanCallback = null;

    /**
     * 与 {@link #startScan()} 内权限判断一致。
     */
    public static boolean hasScanPermission() {
        // A null activity counts as no permission. API 31 (S) and above need BLUETOOTH_SCAN, and
        // older versions need ACCESS_COARSE_LOCATION, the same split startScan applies.
        MainActivity act = activity;
        if (act == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PermissionCompat.checkSelfPermission(act, "android.permission.BLUETOOTH_SCAN")
                    == PackageManager.PERMISSION_GRANTED;
        }
        return PermissionCompat.checkSelfPermission(act, "android.permission.ACCESS_COARSE_LOCATION")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns silently when there is no activity, permission is missing, a device is connected or
     * there is no adapter. Otherwise it stops any earlier scan started with the shared callback
     * and starts an unfiltered low-latency scan whose results go to BluetoothScanCallback.
     */
    public static void startScan() {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                Log.w("Bluetooth", "scanLeDevice: 未授予 BLUETOOTH_SCAN，静默跳过，等待用户主动触发功能时申请");
                return;
            }
        } else if (PermissionCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            Log.w("Bluetooth", "scanLeDevice: 未授予 ACCESS_COARSE_LOCATION，静默跳过，等待用户主动触发功能时申请");
            return;
        }
        Log.w("BluetoothAPI", "scanLeDevice： start");
        scanRequested = true;
        if (connected) {
            Log.w("BluetoothAPI", "scanLeDevice： Bluetooth 已连接");
            return;
        }
        if (bluetoothAdapter == null) {
            Log.w("BluetoothAPI", "scanLeDevice：mBluetoothAdapter == null");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Asks the user to turn Bluetooth on with request code 1; the answer is delivered to
            // the activity, not to this method.
            activity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
            if (!bluetoothAdapter.isEnabled()) {
                Log.e("", "bluetooth open failed");
                Toast.makeText(activity, "bluetooth open failed", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // A scan already running with the shared callback is stopped first, so at most one scan is
        // tied to that callback.
        if (scanning) {
            bluetoothLeScanner.stopScan(getScanCallback());
        }
        scanning = true;
        // scanning is set before this check and set back to false when the check fails, so a
        // failed start does not leave the flag true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN")
                != PackageManager.PERMISSION_GRANTED) {
            Log.w("bluetooth", "BLUETOOTH_SCAN permission denied, skip startScan. 请由 Flutter 层引导用户授权后再扫描。");
            scanning = false;
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.w("Bluetooth", "startScan: BLUETOOTH_CONNECT granted="
                    + (PermissionCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT")
                    == PackageManager.PERMISSION_GRANTED));
        }
        // 记录系统定位开关状态，便于排查扫描不到设备的问题。
        try {
            LocationManager locationManager =
                    (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsOn = locationManager != null
                    && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean netOn = locationManager != null
                    && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.w("Bluetooth", "startScan: 系统定位开关 gps=" + gpsOn + " network=" + netOn
                    + "（若都为 false，MIUI 可能扫描不到设备）");
        } catch (Exception e) {
            Log.w("Bluetooth", "startScan: 定位开关检查失败: " + e);
        }
        // The filter list is deliberately left empty, so every advertising device is reported and
        // any filtering happens in the callback.
        List<ScanFilter> filters = new ArrayList<>();
        // 不设 ScanFilter，以 LOW_LATENCY 模式扫描所有广播。
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        bluetoothLeScanner.startScan(filters, scanSettings, getScanCallback());
        Log.w("Bluetooth", "startScan 已调用(LOW_LATENCY 主动扫描)，等待设备广播...");
    }

    /**
     * Only acts while scanning is true and clears the flag first. On S and above without
     * BLUETOOTH_SCAN it returns with the flag cleared but without calling the scanner. When
     * scanning is true, bluetoothAdapter must be non-null because it is used without a check.
     */
    public static void stopScan() {
        if (scanning) {
            scanning = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                    Log.w("bluetooth", "BLUETOOTH_SCAN permission denied, skip stopScan.");
                    return;
                }
            }
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(getScanCallback());
            }
        }
    }

    /**
     * Reads the battery characteristic once if it supports reads, then queues every characteristic
     * in notifyList for task 2. When the battery characteristic is readable, service must be
     * non-null because it is used without a check.
     */
    public static void startNotifications() {
        if (batteryCharacteristic != null && (batteryCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            BluetoothLeService bluetoothLeService = service;
            // The read is skipped, not deferred, when the service has no adapter or GATT yet, or
            // on S and above when BLUETOOTH_CONNECT is not granted.
            if (bluetoothLeService.bluetoothAdapter == null || bluetoothLeService.bluetoothGatt == null) {
                Log.w("BluetoothLeService", "BluetoothAdapter not initialized, by readCharacteristic");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || PermissionCompat.checkSelfPermission(bluetoothLeService, "android.permission.BLUETOOTH_CONNECT")
                    == PackageManager.PERMISSION_GRANTED) {
                bluetoothLeService.bluetoothGatt.readCharacteristic(batteryCharacteristic);
            }
        }
        readQueue.addAll(notifyList);
        // Task 2 first runs after 300 ms and then every 300 ms (300, 600, 900 ms, ...), working
        // from the readQueue filled on the line above.
        new Timer().schedule(new BluetoothTimerTask(2), 300L, 300L);
    }

    /**
     * measuring is cleared even when nothing can be written because the control characteristic or
     * the service is missing.
     */
    public static void stopMeasure() {
        measuring = false;
        if (controlCharacteristic != null && service != null) {
            saveLog("写入停止测量\r\n");
            // The stop command is the single byte 48, written to the control characteristic
            // through the service.
            service.writeCharacteristic(controlCharacteristic, new byte[]{48});
        }
    }

    /**
     * Always writes to logcat. When logStream is set, it also appends the text encoded with the
     * platform default charset; a write failure is logged and ignored, so callers never see it.
     */
    public static void saveLog(String text) {
        Log.e("BluetoothAPI saveLog\u05b5", text);
        if (logStream != null) {
            try {
                logStream.write(text.getBytes());
            } catch (IOException e) {
                Log.e("\u5f02\u5e38\u4fe1\u606f", "BluetoothAPI saveLog" + e.toString());
            }
        }
    }
}
