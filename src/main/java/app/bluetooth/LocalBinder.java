/*
 * Binder that holds a BluetoothLeService reference, so whoever binds to the service receives that
 * service object.
 */
package app.bluetooth;

import android.os.Binder;

import cn.caldarex.device.BluetoothLeService;

// 服务 Binder，持有 BluetoothLeService 实例。
public final class LocalBinder extends Binder {

    public final BluetoothLeService service;

    public LocalBinder(BluetoothLeService service) {
        this.service = service;
    }
}
