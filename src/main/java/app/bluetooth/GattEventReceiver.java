/*
 * Handles the app's four GATT broadcast actions and turns them into BleManager state changes and
 * Flutter messages. A connect event only sets the connected flag. A disconnect event clears device
 * and status flags, reports "disconnected" and restarts scanning. A services-discovered event
 * sorts the GATT characteristics by UUID into BleManager's fields and notifyList, then acts on
 * connectMode. A data event splits the "key:value" extra and dispatches on the key.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.caldarex.device.BluetoothLeService;
import cn.caldarex.flutter_jingqi.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 应用内 GATT 事件 BroadcastReceiver 实现。
 * 监听连接 / 断连 / 服务发现完成 / 数据推送四类事件并分发给 Flutter。
 */
public final class GattEventReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            // Flutter is not told here; a connected state is sent only after service discovery
            // (mode 2) or with offline data.
            BleManager.connected = true;
            Log.e("BroadcastReceiver", "已连接");
            return;
        }
        if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            // Clearing device means connect() cannot reconnect until a device is chosen again, and
            // startScan below looks for one.
            BleManager.device = null;
            BleManager.connected = false;
            BleManager.heartRateReceived = false;
            BleManager.batteryReceived = false;
            Log.e("BroadcastReceiver", "已断开");
            HashMap disconnectedState = new HashMap();
            disconnectedState.put("state", "disconnected");
            MainActivity.notifyFlutter("connect_state", disconnectedState);
            BleManager.startScan();
            return;
        }
        if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            Log.e("BroadcastReceiver", "服务发现");
            // BleManager.service must be non-null here because its GATT field is read without a
            // check; a missing GATT or service list ends handling without changing anything.
            BluetoothLeService bluetoothLeService = BleManager.service;
            BluetoothGatt bluetoothGatt = bluetoothLeService.bluetoothGatt;
            List<BluetoothGattService> services = bluetoothGatt == null ? null : bluetoothGatt.getServices();
            ArrayList<BluetoothGattCharacteristic> notifyList = BleManager.notifyList;
            if (services == null) {
                return;
            }
            // Each characteristic is checked against every UUID, so the battery characteristic is
            // both stored in its field and added to notifyList. Entries are only appended, so a
            // repeated discovery before disconnect() adds the same characteristics again.
            for (BluetoothGattService gattService : services) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    String characteristicUuid = characteristic.getUuid().toString();
                    if (characteristicUuid.equalsIgnoreCase("00002a37-0000-1000-8000-00805f9b34fb")) {
                        notifyList.add(characteristic);
                    }
                    if (characteristicUuid.equalsIgnoreCase("0000ff91-0000-1000-8000-00805f9b34fb")) {
                        notifyList.add(characteristic);
                    }
                    if (characteristicUuid.equalsIgnoreCase("00002a39-0000-1000-8000-00805f9b34fb")) {
                        BleManager.controlCharacteristic = characteristic;
                    }
                    if (characteristicUuid.equalsIgnoreCase("00002a2b-0000-1000-8000-00805f9b34fb")) {
                        BleManager.timeCharacteristic = characteristic;
                    }
                    if (characteristicUuid.equalsIgnoreCase("00002a19-0000-1000-8000-00805f9b34fb")) {
                        BleManager.batteryCharacteristic = characteristic;
                        notifyList.add(characteristic);
                    }
                    if (characteristicUuid.equalsIgnoreCase("0000ffc2-0000-1000-8000-00805f9b34fb")) {
                        notifyList.add(characteristic);
                    }
                    if (characteristicUuid.equalsIgnoreCase("0000ffc1-0000-1000-8000-00805f9b34fb")) {
                        BleManager.dataCharacteristic = characteristic;
                    }
                    if (characteristicUuid.equalsIgnoreCase("0000ff72-0000-1000-8000-00805f9b34fb")) {
                        notifyList.add(characteristic);
                    }
                }
            }
            // Mode 1 goes on to start reads below, mode 2 only reports the connection, and any
            // other mode stops here.
            if (BleManager.connectMode != 1) {
                if (BleManager.connectMode == 2) {
                    Log.w("BluetoothAPI", "已连接还原仪！");
                    HashMap stateMap = new HashMap();
                    stateMap.put("state", "connected-hyy");
                    stateMap.put("type", "huanyuanyi");
                    BluetoothDevice device = BleManager.device;
                    // The chosen device's address is preferred, and deviceAddress is used when no
                    // device object is held; a null or empty address leaves "macaddr" out of the
                    // map.
                    String address = device != null ? device.getAddress() : BleManager.deviceAddress;
                    if (address != null && address.length() != 0) {
                        stateMap.put("macaddr", address);
                    }
                    MainActivity.notifyFlutter("connect_state", stateMap);
                    return;
                }
                return;
            }
            Log.w("BluetoothAPI", "开始读取电量数据");
            BleManager.startNotifications();
            Timer timer = new Timer();
            // Task 1 first runs 5 s after discovery and then every 3 s (5 s, 8 s, 11 s, ...).
            timer.schedule(new BluetoothTimerTask(1), 5000L, 3000L);
            return;
        }
        if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            String data = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (data != null) {
                // 数据格式为 "类型:内容"
                if (data.indexOf(':') <= 0) {
                    return;
                }
                String key = data.substring(0, data.indexOf(':'));
                String value = data.substring(data.indexOf(':') + 1);
                // Keys are compared ignoring case, so "HEARTRATE:70" is handled the same as
                // "Heartrate:70".
                if (key.compareToIgnoreCase("Heartrate") == 0) {
                    HashMap heartRateMap = new HashMap();
                    heartRateMap.put("data", value);
                    MainActivity.notifyFlutter("heart_rate", heartRateMap);
                    BleManager.heartRateReceived = true;
                    return;
                }
                if (key.compareToIgnoreCase("Heartbeat") == 0) {
                    // A value that is not a decimal int makes parseInt throw NumberFormatException
                    // before Flutter is notified: "72" passes and "7a" does not.
                    Integer.parseInt(value);
                    HashMap heartbeatMap = new HashMap();
                    heartbeatMap.put("data", value);
                    MainActivity.notifyFlutter("heart_beat", heartbeatMap);
                    return;
                }
                // Only the flag is set; the battery value itself is logged and not sent to
                // Flutter.
                if (key.compareToIgnoreCase("Battery") == 0) {
                    Log.e("BroadcastReceiver", "收到电量:" + value);
                    BleManager.batteryReceived = true;
                    return;
                }
                if (key.compareToIgnoreCase("Remind") == 0) {
                    return;
                }
                // Every offline record also sends a "connected" state for the measuring device
                // type to Flutter, so N records produce N identical state messages.
                if (key.compareToIgnoreCase("Offline") == 0) {
                    BleManager.offlineData.add(value);
                    Log.e("BroadcastReceiver", "离线数据");
                    HashMap stateMap = new HashMap();
                    stateMap.put("state", "connected");
                    stateMap.put("type", "celiangyi");
                    BluetoothDevice device = BleManager.device;
                    String address = device != null ? device.getAddress() : BleManager.deviceAddress;
                    if (address != null && address.length() != 0) {
                        stateMap.put("macaddr", address);
                    }
                    MainActivity.notifyFlutter("connect_state", stateMap);
                    return;
                }
                // Sleep values are only stored; keys that match none of the branches are ignored.
                if (key.compareToIgnoreCase("Sleep") == 0) {
                    BleManager.sleepData.add(value);
                }
            }
        }
    }
}
