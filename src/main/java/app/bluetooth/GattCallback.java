/*
 * Receives GATT client events for one BluetoothLeService and turns them into the app's GATT
 * broadcast actions, which GattEventReceiver handles. Notifications and successful reads are
 * passed to BluetoothLeService.handleCharacteristic. When the link comes up, a connected broadcast
 * is sent and service discovery is posted to the main Looper 500 ms later as ServiceDiscoveryTask
 * mode 0. Failed discovery is retried through mode 1, counted in the service's discoverRetries
 * field.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import compat.PermissionCompat;

import cn.caldarex.device.BluetoothLeService;

// GATT 连接回调处理器。
public final class GattCallback extends BluetoothGattCallback {

    public final BluetoothLeService service;

    public GattCallback(BluetoothLeService service) {
        this.service = service;
    }

    /**
     * Every notification is forwarded; unlike reads, no status is checked here.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BluetoothLeService.handleCharacteristic(service, characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only successful reads are forwarded. Failed reads are dropped without a log.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.handleCharacteristic(service, characteristic);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Other statuses are not logged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("BluetoothLeService", "onCharacteristicWrite " + "写入成功");
        } else if (status == BluetoothGatt.GATT_FAILURE) {
            Log.e("onCharacteristicWrite中", "写入失败");
        } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
            Log.e("onCharacteristicWrite中", "没权限");
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i("BluetoothLeService", "onConnectionStateChange newState:" + newState);
        if (newState == BluetoothProfile.STATE_CONNECTING) {
            Log.i("BluetoothLeService", "Connecting to GATT server.");
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            service.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED"));
            Log.i("BluetoothLeService", "Attempting to start service discovery.");
            // On S and above without BLUETOOTH_CONNECT, the connected broadcast has already gone
            // out but discovery is never scheduled, so the services-discovered step does not
            // follow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && PermissionCompat.checkSelfPermission(BluetoothLeService.instance, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                Log.i("BluetoothLeService", "Attempting to start service discovery fail.");
                return;
            } else {
                // Discovery is posted to the main Looper 500 ms after the connected event, not
                // started inside the callback itself.
                new Handler(Looper.getMainLooper()).postDelayed(new ServiceDiscoveryTask(this, 0), 500L);
                return;
            }
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTING) {
            Log.i("BluetoothLeService", "Disconnecting from GATT server.");
            return;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("BluetoothLeService", "Disconnected from GATT server.");
            // Only this broadcast reports the disconnect; GattEventReceiver clears the shared
            // state and restarts scanning when it gets it.
            service.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
            return;
        }
        // Any other newState value is only logged.
        Log.e("BluetoothLeService", "onConnectionStateChange undefined code.");
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // 服务发现成功后清零重试计数。
            service.discoverRetries = 0;
            service.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"));
            return;
        }
        Log.w("BluetoothLeService", "onServicesDiscovered failed: " + status);
        // 最多重试 3 次（间隔 2s）。
        if (service.discoverRetries < 3) {
            new Handler(Looper.getMainLooper()).postDelayed(new ServiceDiscoveryTask(this, 1), 2000L);
            service.discoverRetries++;
        } else {
            Log.e("BluetoothLeService", "服务发现失败，停止重试");
        }
    }
}
