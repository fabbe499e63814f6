/*
 * Android bound service that holds one GATT connection at a time and turns characteristic values
 * into broadcasts. onBind hands clients a LocalBinder around this instance, and setup must run
 * before connect because connectGatt receives the gattCallback that setup builds. connect,
 * disconnect and writeCharacteristic share bluetoothGatt and bluetoothDeviceAddress, and each
 * passes the mayConnect permission gate first. handleCharacteristic is static and takes the
 * service explicitly; it formats a heart rate, a battery level or raw text and sends the result as
 * an intent extra.
 */
package cn.caldarex.device;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.bluetooth.GattCallback;
import app.bluetooth.LocalBinder;

import compat.PermissionCompat;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Holds the GATT connection to one BLE device and broadcasts what the device sends. */
public class BluetoothLeService extends Service {
    public static BluetoothLeService instance;

    private static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    public String bluetoothDeviceAddress;
    public GattCallback gattCallback;
    public int discoverRetries = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    public void setup() {
        gattCallback = new GattCallback(this);
    }

    /**
     * Below API 31 (S) there is no runtime BLUETOOTH_CONNECT permission, so the gate is open; from
     * S on, the permission must be granted to this process.
     */
    private boolean mayConnect() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || PermissionCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    /** Connects to the device; the GATT of the same address is reused. */
    public boolean connect(String address) {
        // Returns false while bluetoothAdapter is still null, so it must be assigned before the
        // first connect.
        if (bluetoothAdapter == null || address == null || !mayConnect()) {
            Log.w("BluetoothLeService", "connect: no adapter, address or BLUETOOTH_CONNECT");
            return false;
        }
        // A repeat call for the same address reconnects the existing GATT and returns its result,
        // instead of opening a second GATT to the device.
        if (address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            return bluetoothGatt.connect();
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, so the connection is attempted directly, and the events go to the
        // callback that setup built.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        // The address is recorded only after a new GATT exists, so the next call with this address
        // takes the reuse branch; true means that an attempt started, not that the device is
        // connected.
        bluetoothDeviceAddress = address;
        return true;
    }

    public void disconnect() {
        // The GATT object is kept after disconnecting, so a later connect to the same address can
        // reuse it.
        if (bluetoothGatt != null && mayConnect()) {
            bluetoothGatt.disconnect();
        }
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (bluetoothGatt == null || !mayConnect()) {
            return false;
        }
        // From API 33 the overload that takes the value returns a status code, and success means
        // it equals SUCCESS; older levels store the value in the characteristic first and return
        // the boolean from the write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bluetoothGatt.writeCharacteristic(characteristic, value, characteristic.getWriteType()) == BluetoothStatusCodes.SUCCESS;
        }
        characteristic.setValue(value);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Broadcasts ACTION_DATA_AVAILABLE with "Key:value" text: Heartrate from the Heart Rate
     * Measurement (flags bit 0 selects uint8 or uint16), Battery from the Battery Level, and the
     * device's own characteristics' text as sent.
     */
    public static void handleCharacteristic(BluetoothLeService service, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        // Dropping empty values here also guarantees that value[0] exists for both branches below.
        if (value == null || value.length == 0) {
            return;
        }
        String data;
        if (HEART_RATE_MEASUREMENT.equals(uuid)) {
            // Bit 0 of the flags selects a uint16 or a uint8 at offset 1: {0, 72} gives 72, and
            // {1, 0x2C, 1} reads little-endian 0x012C = 300.
            int format = (value[0] & 1) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
            data = "Heartrate:" + characteristic.getIntValue(format, 1);
        } else if (BATTERY_LEVEL.equals(uuid)) {
            // Masking turns the signed byte into 0..255, so byte 80 gives "Battery:80".
            data = "Battery:" + (value[0] & 0xFF);
        } else {
            data = new String(value, StandardCharsets.UTF_8);
        }
        Intent intent = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", data);
        service.sendBroadcast(intent);
    }
}
