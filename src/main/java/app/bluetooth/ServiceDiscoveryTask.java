/*
 * Runnable that starts GATT service discovery on the owner's BluetoothLeService; GattCallback
 * posts mode 0 after a connection and mode 1 for retries. Both paths do nothing when bluetoothGatt
 * is null at run time. Only the retry path checks BLUETOOTH_CONNECT on S and above, because
 * GattCallback makes that check itself before posting mode 0.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Build;

import compat.PermissionCompat;

import cn.caldarex.device.BluetoothLeService;

/** 执行连接后的服务发现。 */
public final class ServiceDiscoveryTask implements Runnable {

    public final int mode;
    public final GattCallback owner;

    public ServiceDiscoveryTask(GattCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The GATT field is read when the task runs, not when it is posted, so a GATT that
                // has become null during the delay is skipped.
                BluetoothGatt bluetoothGatt = owner.service.bluetoothGatt;
                if (bluetoothGatt != null) {
                    bluetoothGatt.discoverServices();
                }
                return;
            }
            // Every mode other than 0 takes this path, including the value 1 used for retries.
            default: {
                BluetoothLeService bluetoothLeService = owner.service;
                if (bluetoothLeService.bluetoothGatt != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                            || PermissionCompat.checkSelfPermission(BluetoothLeService.instance, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                        bluetoothLeService.bluetoothGatt.discoverServices();
                    }
                }
                return;
            }
        }
    }
}
