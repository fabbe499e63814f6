/*
 * Hosts the Flutter screen and connects it to a USB measuring device and a Bluetooth LE service,
 * sending events to Dart through one static method channel. onCreate sets the orientation and the
 * wake lock, forwards push extras, binds the BLE service, registers a USB broadcast receiver and
 * handles any matching device already attached. handleDevice, openDevice and closeUsb then manage
 * one USB connection whose fields (device, type, connection, interface, endpoints) are shared with
 * a reader thread. Reader loops are tied to a generation counter: stopReader raises it, so an old
 * loop sees isActiveReader turn false and exits. While a recognized USB device is present,
 * Bluetooth scanning is stopped; otherwise onResume rescans or reconnects BLE.
 */
package cn.caldarex.flutter_jingqi;

import compat.PermissionCompat;

import app.bluetooth.BleManager;
import app.bluetooth.BluetoothTimerTask;

import usb.InfoCallHandler;
import app.usb.UsbPermissionReceiver;
import app.usb.UsbReadLoop;
import app.usb.UsbWriteTask;

import app.host.ActivityHolder;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import app.device.DeviceUtils;

import cn.caldarex.device.BluetoothLeService;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

/**
 * The static instance and methodChannel are set in onCreate and configureFlutterEngine and read by
 * the static helpers below; notifyFlutter checks only the channel for null, not instance.
 */
public class MainActivity extends FlutterActivity {
    public static MainActivity instance;
    public static MethodChannel methodChannel;

    public final String versionUrl = "https://updates.example/app/version.update";

    /**
     * The permission PendingIntent and the receiver filter both use this action, so the grant
     * broadcast can pass the filter and reach mReceiver.
     */
    private static final String USB_PERMISSION_ACTION = "com.linc.USB_PERMISSION";

    /**
     * DEVICE_NORMAL needs an IN endpoint and gets a pulse reader, DEVICE_NEW needs an OUT endpoint
     * and is only announced to Flutter, and DEVICE_UNKNOWN is refused by handleDevice and
     * openDevice.
     */
    private static final int DEVICE_NORMAL = 1;
    private static final int DEVICE_NEW = 2;
    private static final int DEVICE_UNKNOWN = 3;

    public UsbManager usbManager;
    /**
     * The recorded device can be one that is only waiting for permission and is not yet open;
     * openDevice compares against it to skip a reopen of the same device.
     */
    public UsbDevice usbDevice;
    public PendingIntent permissionIntent;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so it is held while the
     * activity is in the foreground.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Non-null only between a successful usbManager.openDevice call and the next closeUsb; several
     * checks read connection == null as "no device open yet".
     */
    public UsbDeviceConnection connection;
    public boolean receiverRegistered = false;
    public UsbInterface usbInterface;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;

    /**
     * Reader state shared with the loop thread: the loop polls readerActive and generation through
     * isActiveReader, and stopReader clears readerActive, raises generation, cancels
     * interruptRequest and interrupts this thread.
     */
    public Thread readerThread;
    public volatile UsbRequest interruptRequest;
    public volatile boolean readerActive = false;
    public volatile int generation = 0;
    /**
     * Kept in step with usbDevice; isUsbConnected counts any value other than DEVICE_UNKNOWN as a
     * present device, even before the device is opened.
     */
    public int deviceType = DEVICE_UNKNOWN;
    public final Object lock = new Object();
    public long connectTime = 0;
    /**
     * Registered in onCreate for the permission, attach and detach actions, and unregistered in
     * onDestroy.
     */
    public final UsbPermissionReceiver mReceiver = new UsbPermissionReceiver(this);

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        Log.e("configureFlutterEngine", "before connect state ");
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), "caldarex.flutter.io/info");
        methodChannel.setMethodCallHandler(new InfoCallHandler(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 平板横屏，其他设备不限制方向
        boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Size LARGE or XLARGE counts as a tablet: a screen with LARGE size bits compares LARGE >=
        // LARGE and is locked to landscape, while NORMAL is below LARGE and is not.
        if (isTablet) {
            int orientation = getRequestedOrientation();
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            Log.w("MainActivity", "平板");
        } else {
            int orientation = getRequestedOrientation();
            // On other devices any requested orientation except portrait is reset to unspecified,
            // so the system and the user decide; an existing portrait lock stays in place.
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            Log.w("MainActivity", "非平板");
        }
        //隐藏系统状态栏只需在状态栏位置填充透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        instance = this;
        //设置常亮
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock only keeps the CPU running; the screen is kept on by
        // FLAG_KEEP_SCREEN_ON below, not by this lock.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "myapp:mywakelocktag");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These static handles point at the latest created activity; each new onCreate overwrites
        // them.
        DeviceUtils.mainActivity = this;
        ActivityHolder.activity = this;
        DeviceUtils.packageManager = getPackageManager();
        DeviceUtils.packageName = DeviceUtils.mainActivity.getPackageName();

        // 透传领取信息
        Intent intent = getIntent();
        if (intent != null) {
            // Only _push_data is forwarded, as a "push" event with the key data; msgId, cmd and
            // notifyId are only logged.
            String json = intent.getStringExtra("_push_data");
            String msgId = intent.getStringExtra("_push_msgid");
            String cmd = intent.getStringExtra("_push_cmd_type");
            // notifyId is -1 when the extra is missing.
            int notifyId = intent.getIntExtra("_push_notifyid", -1);

            // 输出 push data
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Log.e("cn.caldarex.flutter_jingqi", "receive data from push, key = " + key + ", content = " + (value != null ? value.toString() : "null"));
                }
            }

            if (json != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("data", json);
                notifyFlutter("push", map);

                Log.e("cn.caldarex.flutter_jingqi", "receive data from push, msgId = " + msgId + ", cmd = " + cmd + ", notifyId = " + notifyId + ", push_data = " + json);
            } else {
                Log.e("cn.caldarex.flutter_jingqi", "receive data from push, msgId = " + msgId + ", cmd = " + cmd + ", notifyId = " + notifyId);
            }
        } else {
            Log.e("cn.caldarex.flutter_jingqi", "intent = null");
        }

        // 初始化 BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            Log.e("BluetoothAPI", "设备不支持BLE");
        } else {
            // The adapter is kept statically in BleManager, and the GATT service is bound only
            // when an adapter exists; BIND_AUTO_CREATE creates the service if it is not running.
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BleManager.bluetoothAdapter = manager.getAdapter();
            if (BleManager.bluetoothAdapter == null) {
                Toast.makeText(this, R.string.bluetooth_init_failed, Toast.LENGTH_SHORT).show();
                Log.e("BluetoothAPI", "设备不支持蓝牙");
            } else {
                Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
                bindService(gattServiceIntent, BleManager.serviceConnection, Context.BIND_AUTO_CREATE);//自动创建
            }
        }

        //初始化USBManager相关内容
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Intent permissionIntentTmp = new Intent(USB_PERMISSION_ACTION);
        // The explicit package keeps the broadcast inside this app.
        permissionIntentTmp.setPackage(this.getPackageName());
        // From Android 12 (S) a PendingIntent must state its mutability; it is mutable because the
        // system adds the device and the grant result as extras when it fires. FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier intent with request code 0.
        int permissionFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        permissionIntent = PendingIntent.getBroadcast(this, 0, permissionIntentTmp, permissionFlags);
        IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // From API 33 a receiver for non-system broadcasts must state whether it is exported;
        // NOT_EXPORTED keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionCompat.registerReceiver(this, mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter);
        }
        // This flag lets onDestroy unregister the receiver only once.
        receiverRegistered = true;
        // The device list is scanned once here, so a device attached before launch is handled too.
        UsbDevice device = findUsbDevice();
        if (device != null) {
            handleDevice(device);
        }
    }

    /**
     * Logs every attached device, then returns the first one that deviceTypeOf recognizes. Returns
     * null when none matches or usbManager is unset. getDeviceList is a HashMap, so if several
     * devices match, its iteration order decides which one is returned.
     */
    public final UsbDevice findUsbDevice() {
        if (usbManager == null) return null;
        ArrayList<UsbDevice> allDevices = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            allDevices.add(device);
            Log.e("USBUtil", "getDeviceList: " + device.getDeviceName());
            logDeviceInfo(device);
        }
        for (UsbDevice device : allDevices) {
            if (deviceTypeOf(device) != DEVICE_UNKNOWN) {
                return device;
            }
        }
        return null;
    }

    /**
     * Entry point for a newly seen device. It records the device while nothing is open, refuses
     * unknown types, stops Bluetooth, and then either opens the device at once if permission
     * exists or asks for permission through permissionIntent.
     */
    public final void handleDevice(UsbDevice device) {
        if (device == null || usbManager == null) return;
        logDeviceInfo(device);
        int type = deviceTypeOf(device);
        // The device is recorded before permission is granted. isUsbConnected then reports it as
        // present while the permission dialog is open. While a device is open the record stays
        // with it, so openDevice can tell it from another device.
        if (connection == null) {
            usbDevice = device;
            deviceType = type;
        }

        // Unknown devices are reported and dropped before Bluetooth is touched.
        if (type == DEVICE_UNKNOWN) {
            Toast.makeText(MainActivity.instance, "未知 USB 设备", Toast.LENGTH_SHORT).show();
            Log.e("USB", "未知 USB 设备，不处理: vid=0x"
                    + Integer.toHexString(device.getVendorId()) + ", pid=0x" + Integer.toHexString(device.getProductId()));
            usbDevice = null;
            deviceType = DEVICE_UNKNOWN;
            return;
        }

        // 已有权限直接打开设备，否则请求权限
        disableBluetoothScan();
        if (hasUsbPermission(device)) {
            openDevice(device, type);
        } else if (usbManager.hasPermission(device)) {
            Log.i("USB", "已经获取到权限，直接打开设备");
            openDevice(device, deviceTypeOf(device));
        } else if (permissionIntent != null) {
            usbManager.requestPermission(device, permissionIntent);
            Log.w("", "请求USB权限");
            Toast.makeText(this, "请求USB权限", Toast.LENGTH_SHORT).show();
        } else {
            Log.w("", "请注册USB广播");
            Toast.makeText(this, "请注册USB广播", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Classifies a device only by vendor and product id. The single pair 0x5131/0x2007 gives
     * DEVICE_NORMAL; anything else, including null, gives DEVICE_UNKNOWN. For example, vid 0x5131
     * with pid 0x2008 is unknown.
     */
    public static int deviceTypeOf(UsbDevice device) {
        if (device == null) {
            return DEVICE_UNKNOWN;
        }
        // USB 脉搏测量仪
        if (device.getVendorId() == 0x5131 && device.getProductId() == 0x2007) {
            return DEVICE_NORMAL;
        }
        return DEVICE_UNKNOWN;
    }

    public final boolean hasUsbPermission(UsbDevice device) {
        return usbManager != null && device != null && usbManager.hasPermission(device);
    }

    /**
     * Returns true when a recognized device is recorded, even if it is not yet open or permitted,
     * or when any attached device is recognized. Being present is enough, so callers check
     * connection to know whether the device is actually open.
     */
    public final boolean isUsbConnected() {
        if (usbDevice != null && deviceType != DEVICE_UNKNOWN) {
            return true;
        }
        if (usbManager == null) {
            return false;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (deviceTypeOf(device) != DEVICE_UNKNOWN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without a recognized USB device. Otherwise scanning always stops, but an
     * existing BLE link is dropped only while USB is not yet open.
     */
    public final void disableBluetoothScan() {
        if (!isUsbConnected()) {
            return;
        }
        BleManager.stopScan();
        // USB 尚未打开时断开蓝牙
        if (connection == null) {
            BleManager.disconnect();
        }
        Log.d("USB", "USB present: Bluetooth scan/connect disabled");
    }



    /**
     * Synchronized on this activity, so open attempts run one at a time; the reader loops do not
     * take this lock and rely on isActiveReader instead. Steps: stop BLE, record the device, stop
     * the old reader, close the old connection, pick an interface, check permission, open, claim,
     * find endpoints, then announce and start reading. Most failures after this point end in
     * closeUsb(true), which reports "disconnected" to Flutter.
     */
    public final synchronized void openDevice(UsbDevice device, int type) {
        if (device == null) return;
        if (type == DEVICE_UNKNOWN) {
            Toast.makeText(this, "未知 USB 设备", Toast.LENGTH_SHORT).show();
            return;
        }
        UsbDevice currentDevice = usbDevice;
        // Same device means the same object, or the same vid, pid and device path. The reopen is
        // skipped only if that device is fully open with the endpoint its type needs, for example
        // DEVICE_NORMAL with inEndpoint set. && binds tighter than ||, so the identity test and
        // the field test form the first group.
        if ((currentDevice == device || currentDevice != null
                && currentDevice.getVendorId() == device.getVendorId()
                && currentDevice.getProductId() == device.getProductId()
                && currentDevice.getDeviceName().equals(device.getDeviceName()))
                && deviceType == type && connection != null && usbInterface != null
                && (type == DEVICE_NORMAL && inEndpoint != null || type == DEVICE_NEW && outEndpoint != null)) {
            Log.d("USB", "openPort ignored: same USB device is already open");
            disableBluetoothScan();
            return;
        }

        BleManager.stopScan();
        BleManager.disconnect();
        usbDevice = device;
        deviceType = type;
        // The old reader must stop before the connection it reads is closed. closeUsb(false) sends
        // nothing to Flutter, because a new connect_state follows if the open succeeds.
        stopReader();
        closeUsb(false);

        usbInterface = null;
        // Takes the first interface with an endpoint in the direction the type needs, else
        // interface 0. For example, interfaces [OUT only, IN+OUT] with DEVICE_NORMAL select index
        // 1.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            boolean hasIn = false;
            boolean hasOut = false;
            for (int e = 0; e < candidate.getEndpointCount(); e++) {
                UsbEndpoint endpoint = candidate.getEndpoint(e);
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    hasIn = true;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    hasOut = true;
                }
            }
            if ((type == DEVICE_NORMAL && hasIn) || (type == DEVICE_NEW && hasOut)) {
                usbInterface = candidate;
                break;
            }
        }
        if (usbInterface == null) {
            usbInterface = device.getInterfaceCount() > 0 ? device.getInterface(0) : null;
        }
        if (usbInterface == null) {
            Toast.makeText(this, "没有找到匹配的 USB 设备接口", Toast.LENGTH_SHORT).show();
            closeUsb(true);
            return;
        }

        if (!hasUsbPermission(device)) {
            Toast.makeText(this, "没有 USB 权限", Toast.LENGTH_SHORT).show();
            return;
        }
        connection = usbManager.openDevice(device);
        if (connection == null) {
            Log.e("USB", "openDevice 返回 null");
            closeUsb(true);
            return;
        }
        // force=true detaches any kernel driver bound to the interface, which would otherwise
        // block the claim.
        if (!connection.claimInterface(usbInterface, true)) {
            Toast.makeText(this, "没有找到 USB 设备接口", Toast.LENGTH_SHORT).show();
            closeUsb(true);
            return;
        }
        Toast.makeText(this, "找到 USB 设备", Toast.LENGTH_SHORT).show();

        inEndpoint = null;
        outEndpoint = null;
        // If the interface has several endpoints in one direction, the last one seen wins.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = endpoint;
            } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                outEndpoint = endpoint;
            }
        }
        if (type == DEVICE_NORMAL && inEndpoint == null) {
            Log.e("USB", "测量仪没有 IN 端点");
            closeUsb(true);
            return;
        }
        if (type == DEVICE_NEW && outEndpoint == null) {
            Log.e("USB", "还原仪没有 OUT 端点");
            closeUsb(true);
            return;
        }

        // Sets the shared connected flag in BleManager for USB; closeUsb clears it again.
        BleManager.connected = true;
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "connected");
        String type_str;
        switch (type) {
            case DEVICE_NORMAL:
                type_str = "PULSE_DEVICE";
                break;
            case DEVICE_NEW:
                type_str = "NEW_DEVICE";
                break;
            case DEVICE_UNKNOWN:
                type_str = "UNKNOWN";
                break;

            default:
                throw new NullPointerException();
        }
        map.put("type", type_str);
        // The map holds state and the type string, for example {state=connected,
        // type=PULSE_DEVICE}.
        notifyFlutter("connect_state", map);
        Log.i("USB", "connect_state=" + map.toString());
        Log.i("USB", "USB opened: type=" + type_str + ", in=" + describeEndpoint(inEndpoint)
                + ", out=" + describeEndpoint(outEndpoint));

        // Only DEVICE_NORMAL gets a reader thread; DEVICE_NEW is announced again through
        // usb_device, and data is sent to it with writeOutput.
        if (type == DEVICE_NORMAL) {
            startPulseReader();
            Toast.makeText(this, "USB测量仪已连接，开始接收数据", Toast.LENGTH_SHORT).show();
        } else if (type == DEVICE_NEW) {
            Log.e("USB_NEW", "新 USB 设备已连接，后续功能入口在这里处理");
            HashMap<String, Object> newMap = new HashMap<>();
            newMap.put("state", "connected");
            newMap.put("type", "NEW_DEVICE");
            notifyFlutter("usb_device", newMap);
            Toast.makeText(this, "USB还原仪已连接，可以发送数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the shared fields before releasing the old handles, so a running reader fails
     * isActiveReader right away; release and close errors are logged and ignored. clearDevice only
     * decides whether Flutter gets state=disconnected; usbDevice and deviceType are not changed
     * here.
     */
    public final void closeUsb(boolean clearDevice) {
        UsbDeviceConnection oldConnection = connection;
        UsbInterface oldInterface = usbInterface;
        connection = null;
        inEndpoint = null;
        outEndpoint = null;
        usbInterface = null;
        connectTime = 0;
        if (oldConnection != null) {
            if (oldInterface != null) {
                try {
                    oldConnection.releaseInterface(oldInterface);
                } catch (Exception e) {
                    Log.w("USB", "releaseInterface 失败: " + e.getMessage());
                }
            }
            try {
                oldConnection.close();
            } catch (Exception e) {
                Log.w("USB", "close 失败: " + e.getMessage());
            }
        }
        BleManager.connected = false;

        if (clearDevice) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("state", "disconnected");
            notifyFlutter("connect_state", map);
        }
    }

    /**
     * Stops any earlier reader, then starts a new one only if an open DEVICE_NORMAL connection
     * with an IN endpoint exists. The pre-increment gives the thread a generation different from
     * the one stopReader just set: stopReader moves 4 to 5, and the new thread gets 6.
     */
    public final void startPulseReader() {
        stopReader();
        // Connection and endpoint go into locals, so the thread holds the exact objects that
        // isActiveReader compares with the fields.
        UsbDeviceConnection readerConnection = connection;
        UsbEndpoint readerEndpoint = inEndpoint;
        if (readerConnection == null || readerEndpoint == null || deviceType != DEVICE_NORMAL) {
            return;
        }
        final int currentGeneration = ++generation;
        readerActive = true;
        String threadName = "usb-pulse-reader-" + currentGeneration;
        readerThread = new Thread(new UsbReadLoop(currentGeneration, readerConnection, readerEndpoint, this), threadName);
        readerThread.start();
    }

    /**
     * Works with no reader running. Raising generation is enough to make any running loop fail
     * isActiveReader; cancelling the request completes a loop blocked in requestWait, and
     * interrupt wakes one in Thread.sleep. It does not join, so the old thread may still be
     * finishing when this returns.
     */
    public final void stopReader() {
        readerActive = false;
        generation++;
        UsbRequest request = interruptRequest;
        interruptRequest = null;
        if (request != null) {
            try {
                request.cancel();
            } catch (Exception e) {
                Log.w("USB", "取消 USB 读取请求失败: " + e.getMessage());
            }
        }
        Thread thread = readerThread;
        readerThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Sends data on the current connection. Bulk endpoints use a blocking bulkTransfer with a
     * one-second timeout and return its byte count or a negative value; interrupt endpoints use a
     * one-off UsbRequest. Returns -1 without a connection or endpoint, or for other endpoint
     * types, and 0 when an interrupt write times out.
     */
    public final int writeOutput(UsbEndpoint endpoint, byte[] data) {
        UsbDeviceConnection writeConnection = connection;
        if (writeConnection == null || endpoint == null) {
            return -1;
        }
        if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
            return writeConnection.bulkTransfer(endpoint, data, data.length, 1000);
        }
        if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) {
            Log.e("USB", "不支持的 USB OUT 端点类型: " + endpoint.getType());
            return -1;
        }

        UsbRequest request = new UsbRequest();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        try {
            if (!request.initialize(writeConnection, endpoint)) {
                return -1;
            }
            if (!request.queue(buffer, buffer.remaining())) {
                return -1;
            }
            UsbRequest completedRequest;
            // The timed requestWait exists from API 26; on older releases the wait has no timeout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    completedRequest = writeConnection.requestWait(1000);
                } catch (TimeoutException e) {
                    request.cancel();
                    return 0;
                }
            } else {
                completedRequest = writeConnection.requestWait();
            }
            // The write counts as done only when the completed request is this one, and then the
            // result is buffer.position().
            if (completedRequest == request) {
                return buffer.position();
            }
            return -1;
        } catch (Exception e) {
            Log.e("USB", "Interrupt OUT 发送失败", e);
            return -1;
        } finally {
            // The request is closed on every path, including the early returns and the timeout.
            try {
                request.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads bulk IN packets until isActiveReader fails for this loop's generation, connection and
     * endpoint. The buffer is at least 64 bytes. Each positive read is copied to its exact length
     * and posted to the UI thread as a UsbWriteTask, so a 5-byte read posts a 5-byte array.
     * Zero-length reads loop again at once; negative results wait 20 ms while the loop is still
     * current.
     */
    public static void readBulkLoop(int loopGeneration, UsbDeviceConnection loopConnection, UsbEndpoint loopEndpoint, MainActivity activity) {
        int maxPacketSize = Math.max(loopEndpoint.getMaxPacketSize(), 64);
        byte[] buffer = new byte[maxPacketSize];
        while (activity.isActiveReader(loopGeneration, loopConnection, loopEndpoint)) {
            int readLength;
            try {
                readLength = loopConnection.bulkTransfer(loopEndpoint, buffer, buffer.length, 1000);
            } catch (Exception e) {
                // Errors are logged only if this loop is still current; after a stop they are
                // expected and stay silent.
                if (activity.isActiveReader(loopGeneration, loopConnection, loopEndpoint)) {
                    Log.e("USB", "Bulk IN 读取失败", e);
                }
                return;
            }

            if (readLength > 0) {
                byte[] data = Arrays.copyOf(buffer, readLength);
                instance.runOnUiThread(new UsbWriteTask(activity, data, 1));
            } else if (readLength < 0 && activity.isActiveReader(loopGeneration, loopConnection, loopEndpoint)) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Reads interrupt IN packets with one UsbRequest reused for every read. The request is
     * published in interruptRequest so stopReader can cancel it, because requestWait here has no
     * timeout. Each round clears the buffer, queues, waits, checks isActiveReader again, then
     * copies buffer.position() bytes, capped at maxPacketSize, to the UI thread.
     */
    public static void readInterruptLoop(int loopGeneration, UsbDeviceConnection loopConnection, UsbEndpoint loopEndpoint, MainActivity activity) {
        int maxPacketSize = Math.max(loopEndpoint.getMaxPacketSize(), 8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(maxPacketSize);
        UsbRequest request = new UsbRequest();
        // The identity hash only tags log lines, so the open and close messages of one request can
        // be matched.
        int requestId = System.identityHashCode(request);
        try {
            if (!request.initialize(loopConnection, loopEndpoint)) {
                Log.e("USB", "Interrupt IN UsbRequest 初始化失败");
                return;
            }
            activity.interruptRequest = request;
            Log.i("USB", "Interrupt IN request initialized once, generation="
                    + loopGeneration + ", requestId=" + requestId);
            int emptyQueueCount = 0;
            while (activity.isActiveReader(loopGeneration, loopConnection, loopEndpoint)) {
                buffer.clear();
                boolean queued;
                try {
                    // From API 26, queue(ByteBuffer) fills up to the buffer's remaining space; the
                    // older form takes an explicit length.
                    queued = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? request.queue(buffer)
                            : request.queue(buffer, maxPacketSize);
                } catch (Exception e) {
                    if (activity.isActiveReader(loopGeneration, loopConnection, loopEndpoint)) {
                        Log.e("USB", "Interrupt IN 入队失败", e);
                    }
                    return;
                }

                if (!queued) {
                    if (activity.isActiveReader(loopGeneration, loopConnection, loopEndpoint)) {
                        Log.e("USB", "Interrupt IN 入队返回 false");
                    }
                    return;
                }

                UsbRequest completedRequest;
                try {
                    completedRequest = loopConnection.requestWait();
                } catch (Exception e) {
                    if (activity.isActiveReader(loopGeneration, loopConnection, loopEndpoint)) {
                        Log.e("USB", "Interrupt IN 等待失败", e);
                    }
                    return;
                }

                // Checked again after waking, because a cancel from stopReader also completes the
                // request, and its result must not be delivered after a stop.
                if (!activity.isActiveReader(loopGeneration, loopConnection, loopEndpoint)) {
                    return;
                }
                if (completedRequest == null) {
                    Log.w("USB", "Interrupt IN requestWait 返回 null，停止读取");
                    return;
                }
                // Requests other than this loop's own request are not treated as read data.
                if (completedRequest != request) {
                    Log.w("USB", "Interrupt IN 收到非当前请求，忽略");
                    continue;
                }

                // Empty completions are counted. From the third empty one in a row, each further
                // empty read sleeps 10 ms, and any non-empty read resets the count: empty, empty,
                // empty causes the first sleep.
                int readLength = Math.min(buffer.position(), maxPacketSize);
                if (readLength > 0) {
                    buffer.flip();
                    byte[] data = new byte[readLength];
                    buffer.get(data);
                    instance.runOnUiThread(new UsbWriteTask(activity, data, 0));
                    emptyQueueCount = 0;
                } else {
                    emptyQueueCount++;
                    if (emptyQueueCount >= 3) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
        } finally {
            // The shared field is cleared only if it still holds this request, so a newer loop's
            // request is kept; cancel and close then always run.
            if (activity.interruptRequest == request) {
                activity.interruptRequest = null;
            }
            try {
                request.cancel();
            } catch (Exception ignored) {
            }
            try {
                request.close();
            } catch (Exception ignored) {
            }
            Log.i("USB", "Interrupt IN request closed, generation="
                    + loopGeneration + ", requestId=" + requestId);
        }
    }

    // 读取线程仍属于当前这次打开的连接和端点
    public final boolean isActiveReader(int loopGeneration, UsbDeviceConnection loopConnection, UsbEndpoint loopEndpoint) {
        // All four must match. A stop (readerActive false or a new generation), a closeUsb
        // (connection null) or a reopen (new connection or endpoint) each ends an old loop; for
        // example, a loop started at generation 6 ends once generation becomes 7.
        return readerActive
                && loopGeneration == generation
                && loopConnection == connection
                && loopEndpoint == inEndpoint;
    }

    /**
     * Without USB permission returns a placeholder instead of querying. An unknown type or a
     * failed read gives an empty string, and a null string from the system becomes the text "null"
     * through String.valueOf.
     */
    public final String readDeviceString(UsbDevice device, String type) {
        if (device == null || usbManager == null || !usbManager.hasPermission(device)) {
            return "<需要USB权限>";
        }
        try {
            if ("manufacturer".equals(type)) {
                return String.valueOf(device.getManufacturerName());
            }
            if ("product".equals(type)) {
                return String.valueOf(device.getProductName());
            }
            if ("serial".equals(type)) {
                return String.valueOf(device.getSerialNumber());
            }
        } catch (Exception e) {
            Log.w("USBInfo", "读取 USB " + type + " 失败: " + e.getMessage());
        }
        return "";
    }

    /**
     * Builds a short label, for example IN/INTERRUPT/max=8 for an 8-byte interrupt IN endpoint.
     * Other types print their numeric code, and any direction that is not IN is labelled OUT.
     */
    public static String describeEndpoint(UsbEndpoint endpoint) {
        if (endpoint == null) {
            return "null";
        }
        String direction = endpoint.getDirection() == UsbConstants.USB_DIR_IN ? "IN" : "OUT";
        String type;
        switch (endpoint.getType()) {
            case UsbConstants.USB_ENDPOINT_XFER_BULK:
                type = "BULK";
                break;
            case UsbConstants.USB_ENDPOINT_XFER_INT:
                type = "INTERRUPT";
                break;
            default:
                type = String.valueOf(endpoint.getType());
                break;
        }
        return direction + "/" + type + "/max=" + endpoint.getMaxPacketSize();
    }

    /**
     * Logs descriptors, strings, interfaces and endpoints; the string lines go through
     * readDeviceString, so they show the placeholder until permission exists. The local
     * usbInterface shadows the field, so the open interface is not touched.
     */
    public final void logDeviceInfo(UsbDevice device) {
        if (device == null) return;
        Log.e("USBInfo", "name=" + device.getDeviceName());
        Log.e("USBInfo", "vendorId=0x" + Integer.toHexString(device.getVendorId()));
        Log.e("USBInfo", "productId=0x" + Integer.toHexString(device.getProductId()));
        Log.e("USBInfo", "deviceClass=" + device.getDeviceClass());
        Log.e("USBInfo", "deviceSubclass=" + device.getDeviceSubclass());
        Log.e("USBInfo", "deviceProtocol=" + device.getDeviceProtocol());
        Log.e("USBInfo", "manufacturerName=" + readDeviceString(device, "manufacturer"));
        Log.e("USBInfo", "productName=" + readDeviceString(device, "product"));
        Log.e("USBInfo", "serialNumber=" + readDeviceString(device, "serial"));
        Log.e("USBInfo", "interfaceCount=" + device.getInterfaceCount());
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            Log.e("USBInfo", "interface[" + i + "] class=" + usbInterface.getInterfaceClass()
                    + ", subclass=" + usbInterface.getInterfaceSubclass()
                    + ", protocol=" + usbInterface.getInterfaceProtocol()
                    + ", endpointCount=" + usbInterface.getEndpointCount());
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                Log.e("USBInfo", "endpoint[" + e + "] direction=" + endpoint.getDirection()
                        + ", type=" + endpoint.getType()
                        + ", maxPacketSize=" + endpoint.getMaxPacketSize());
            }
        }
    }

    /**
     * Sends one heart_rate event for each of the first length bytes, as an unsigned decimal
     * string: byte 0xC8 is -56 as a Java byte, & 0xFF makes it 200, sent as data="200". length
     * must not exceed value.length.
     */
    public static void sendHeartRate(MainActivity activity, byte value[], int length) {
        for (int i = 0; i < length; i++) {
            String data = "" + (value[i] & 0xFF);

            HashMap<String, Object> map = new HashMap<>();
            map.put("data", data);
            notifyFlutter("heart_rate", map);
        }
    }

    @Override
    public final void onDestroy() {
        stopReader();
        closeUsb(false);
        if (receiverRegistered) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Log.w("USB", "注销 USB 广播失败: " + e.getMessage());
            }
            receiverRegistered = false;
        }
        // BleManager.activity is set in onResume, so the BLE teardown runs only if this activity
        // was resumed at least once.
        if (BleManager.activity != null) {
            BluetoothLeService service = BleManager.service;
            if (service != null) {
                service.disconnect();
                if (service.bluetoothGatt != null
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        || PermissionCompat.checkSelfPermission(service, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                    service.bluetoothGatt.close();
                    service.bluetoothGatt = null;
                }
            }
            BleManager.unregisterGattReceiver(this);
            BleManager.activity.unbindService(BleManager.serviceConnection);
            BleManager.service = null;
            if (BleManager.logStream != null) {
                try {
                    BleManager.logStream.close();
                } catch (IOException e) {
                    Log.e("异常信息", "BluetoothAPI onDestroy" + e.toString());
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Releases the wake lock taken in onResume; BLE scanning is stopped only once onResume has
        // set BleManager.activity.
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onPause();
        if (BleManager.activity == null) return;
        BleManager.stopScan();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("", "onRequestPermissionsResult:" + requestCode);
        HashMap<String, Object> map = new HashMap<>();
        boolean scanGranted = true;
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode != 100 && requestCode != 103) {
            if (requestCode != 104) {
                return;
            }
            map.put("type", "location");
            map.put("granted", granted);
            notifyFlutter("permission_result", map);
            return;
        }
        // Android 12 起用蓝牙扫描权限，之前用定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                : checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            scanGranted = false;
        }
        instance.getSharedPreferences("permission_status", Context.MODE_PRIVATE).edit()
                .putBoolean("bluetooth_scan_denied", !scanGranted).apply();
        if (scanGranted) {
            // Even with scan permission, a present USB device wins and scanning stays off.
            if (isUsbConnected()) {
                disableBluetoothScan();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    : checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                BleManager.startScan();
            } else {
                Log.w("Bluetooth", "未获得蓝牙扫描权限，暂不扫描");
            }
        }
        map.put("type", "bluetooth_scan");
        map.put("granted", scanGranted);
        notifyFlutter("permission_result", map);
    }

    @Override
    public final void onResume() {
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        super.onResume();
        //绑定activity
        BleManager.activity = this;

        HashMap<String, Object> params = new HashMap<>();
        params.put("event", "onResume");
        notifyFlutter("lifecycle", params);

        if (isUsbConnected()) {
            if (connection == null && usbManager != null) {
                // Prefers the recorded device and falls back to a new scan of the device list.
                UsbDevice targetDevice = usbDevice != null ? usbDevice : findUsbDevice();
                if (targetDevice != null && hasUsbPermission(targetDevice)) {
                    int type = deviceTypeOf(targetDevice);
                    if (type != DEVICE_UNKNOWN) {
                        Log.i("USB", "onResume 检测到 USB 权限已授予，主动打开设备");
                        openDevice(targetDevice, type);
                    }
                }
            }
            disableBluetoothScan();
        } else {
            // 目标蓝牙设备未连接时释放，重新扫描
            if (BleManager.device != null && !BleManager.connected) {
                if (BleManager.service != null) {
                    BleManager.service.disconnect();
                }
                BleManager.device = null;
            }
            // BLE 部分
            if (BleManager.device == null) {
                if (BleManager.activity != null){
                    BleManager.startScan();
                }

            } else {//有目标设备
                //还原现场信息
                IntentFilter gattFilter = new IntentFilter();
                gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
                gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
                gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
                gattFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
                // Dropped first, so each resume leaves one registration.
                BleManager.unregisterGattReceiver(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // SDK_INT >= 33
                    PermissionCompat.registerReceiver(
                            BleManager.activity,
                            BleManager.gattReceiver,
                            gattFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    PermissionCompat.registerReceiver(
                            BleManager.activity,
                            BleManager.gattReceiver,
                            gattFilter,
                            Context.RECEIVER_NOT_EXPORTED);
                }
                // ================ 连接到指定设备
                if (BleManager.service != null) {
                    // The connect result is only logged; later GATT state arrives through the
                    // receiver registered above.
                    Log.e("", "Connect device request result=" + BleManager.service.connect(BleManager.device.getAddress()));
                }
            }
        }
    }

    /**
     * Looks the package up and maps NameNotFoundException to false; any other exception is passed
     * on to the caller.
     */
    public static boolean isPackageInstalled(MainActivity mainActivity, String packagename) {
        try {
            mainActivity.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 开始/结束测量
     *
     * @param active 1 开始，其他值结束
     */
    public static void toggleMeasure(int active) {
        Log.d("AppActivity", "click " + "startMeasure");
        // While a recognized USB device is present, the BLE start and stop commands are both
        // skipped.
        if (MainActivity.instance != null && MainActivity.instance.isUsbConnected()) {
            Log.d("USB", "USB 已连接，忽略蓝牙 startMeasure/stopMeasure");
            return;
        }
        switch (active) {
            case 0:
                /* 结束测量，并且结束定时器任务 */
                BleManager.stopMeasure();
                break;
            case 1:
                /* 开始测量，并且开始定时器任务 */
                BleManager.measuring = true;
                if (BleManager.controlCharacteristic != null && BleManager.service != null) {
                    BleManager.service.writeCharacteristic(BleManager.controlCharacteristic, new byte[]{'2'});
                    Log.e("BluetoothAPI", "write start measure ");
                    BleManager.saveLog("开始测量\r\n");
                    // Each start schedules a BluetoothTimerTask(3) that first runs after 5 s and
                    // then every 5 s.
                    BluetoothTimerTask bluetoothTimerTask = new BluetoothTimerTask(3);
                    Timer timer = new Timer();
                    timer.schedule(bluetoothTimerTask, 5000, 5000);
                }
                break;
            default:
                /* 结束测量，并且结束定时器任务 */
                BleManager.stopMeasure();
                break;
        }
    }

    /**
     * Sends an event to Dart from the calling thread; before configureFlutterEngine creates the
     * channel, events are logged and dropped, not queued.
     */
    public static void notifyFlutter(String method, HashMap<String, Object> map) {
        if (methodChannel != null) {
            methodChannel.invokeMethod(method, map);
        } else {
            Log.w("MainActivity", "Flutter MethodChannel 未初始化，跳过调用: " + method);
        }
    }
}
