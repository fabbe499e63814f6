/*
 * Handles BLE scan callbacks: it logs failures and narrows results to two device families by
 * advertised name. A result goes on only if it has a device, BLUETOOTH_CONNECT on API 31 and
 * above, a non-empty name and a bound BleManager.service. The exact names MAIBO or SMART_HR are
 * reported to Flutter as celiangyi, and names starting HLK_ or MONIYI as huanyuanyi. When no
 * device is held and BleManager.scanRequested is set, the match becomes BleManager.device and
 * connect() runs with connectMode 1 or 2. seenAddresses limits first-sighting logs to one per
 * address.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import cn.caldarex.device.BluetoothLeService;

import compat.PermissionCompat;
import cn.caldarex.flutter_jingqi.MainActivity;

import java.util.HashMap;
import java.util.HashSet;

public final class BluetoothScanCallback extends ScanCallback {

    /**
     * Addresses seen by this callback instance; nothing in this class removes entries, so the set
     * grows with each distinct address.
     */
    public final HashSet seenAddresses = new HashSet();

    @Override
    public final void onScanFailed( int errorCode ) {
        super.onScanFailed( errorCode );
        String reason;
        switch( errorCode ) {
            case SCAN_FAILED_ALREADY_STARTED:
                reason = "SCAN_FAILED_ALREADY_STARTED(1)";
            break;
            case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                reason = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED(2)";
            break;
            case SCAN_FAILED_INTERNAL_ERROR:
                reason = "SCAN_FAILED_INTERNAL_ERROR(3)";
            break;
            case SCAN_FAILED_FEATURE_UNSUPPORTED:
                reason = "SCAN_FAILED_FEATURE_UNSUPPORTED(4)";
            break;
            case SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                reason = "SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES(5)";
            break;
            case SCAN_FAILED_SCANNING_TOO_FREQUENTLY:
                reason = "SCAN_FAILED_SCANNING_TOO_FREQUENTLY(6)";
            break;
            default:
                reason = "UNKNOWN(" + errorCode + ")";
            break;
        }
        Log.e( "Bluetooth", "onScanFailed: " + reason + " mScanning 将重置，等待下次触发" );
        // Resetting the flag lets a later startScan begin a new scan; nothing here retries on its
        // own.
        BleManager.scanning = false;
    }

    @Override
    public final void onScanResult( int callbackType, ScanResult result ) {
        super.onScanResult( callbackType, result );
        BluetoothDevice device = result.getDevice();
        // Results without a device are dropped before they are recorded in seenAddresses.
        if( device == null ) {
            return;
        }
        String address = device.getAddress();
        // Android 12 (API 31) 及以上未授 BLUETOOTH_CONNECT 时直接丢弃结果
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionCompat.checkSelfPermission( BleManager.activity, "android.permission.BLUETOOTH_CONNECT" ) != PackageManager.PERMISSION_GRANTED ) {
            Log.w( "bluetooth", "onScanResult: BLUETOOTH_CONNECT permission denied, skip processing. 请由 Flutter 层引导用户授权。" );
            return;
        }
        // 优先从 ScanRecord 取名，为空时退回 device.getName()（可能抛 SecurityException）
        ScanRecord scanRecord = result.getScanRecord();
        String scanRecordName = scanRecord != null ? scanRecord.getDeviceName() : null;
        String name;
        if( scanRecordName != null && !scanRecordName.isEmpty() ) {
            name = scanRecordName;
        } else {
            try {
                name = device.getName();
            } catch( SecurityException ignored ) {
                name = null;
            }
        }
        // The name is upper-cased once so that the prefix tests below match any case, e.g. an
        // advertised hlk_01 becomes HLK_01 and matches HLK_; a null name becomes empty and takes
        // the unnamed branch.
        String upperName = name != null ? name.toUpperCase() : "";

        // 同一地址只在首次出现时打印日志
        boolean firstEncounter = seenAddresses.add( address );

        // Unnamed devices are still recorded as seen, so if the same address later advertises a
        // name, its named log line is not printed.
        if( upperName.isEmpty() ) {
            // 无名称设备：首次遇到且有 ScanRecord 时打印详情
            if( firstEncounter && scanRecord != null ) {
                SparseArray mfgData = scanRecord.getManufacturerSpecificData();
                Log.w( "Bluetooth", "onScanResult: 无名称设备 address=" + address + " uuids=" + scanRecord.getServiceUuids() + " manufacturers=" + ( mfgData != null ? mfgData.size() : 0 ) + " rssi=" + result.getRssi() );
            }
            return;
        }

        if( firstEncounter ) {
            Log.w( "Bluetooth", "onScanResult: name=" + upperName + " address=" + address + " rssi=" + result.getRssi() );
        }

        // This check comes after the logging, so results are logged before the service binds, but
        // nothing reaches Flutter until it does.
        BluetoothLeService service = BleManager.service;
        if( service == null ) {
            Log.w( "bluetooth", "mBluetoothLeService is null, pass." );
            return;
        }

        // This is a full-name match, unlike the prefix tests below: MAIBO matches, MAIBO-2 does
        // not.
        if( upperName.compareToIgnoreCase( "MAIBO" ) == 0 || upperName.compareToIgnoreCase( "SMART_HR" ) == 0 ) {
            HashMap param = new HashMap();
            param.put( "address", device.getAddress() );
            param.put( "type", "celiangyi" );
            MainActivity.notifyFlutter( "find_device", param );
            // Every matching result is reported to Flutter, but only one arriving while no device
            // is held claims the connection; setting BleManager.device first stops later results
            // from claiming it again.
            if( BleManager.device == null && BleManager.scanRequested ) {
                BleManager.device = device;
                BleManager.deviceAddress = address;
                BleManager.connectMode = 1;
                BleManager.connect();
            }
        } else if( upperName.indexOf( "HLK_" ) == 0 || upperName.indexOf( "MONIYI" ) == 0 ) {
            HashMap param2 = new HashMap();
            param2.put( "address", device.getAddress() );
            param2.put( "type", "huanyuanyi" );
            MainActivity.notifyFlutter( "find_device", param2 );
            if( BleManager.device == null && BleManager.scanRequested ) {
                BleManager.device = device;
                BleManager.deviceAddress = address;
                BleManager.connectMode = 2;
                BleManager.connect();
            } else {
                Log.w( "bluetooth", " pass mCurDevice:" + BleManager.device + " mAutoConnectDevice:" + BleManager.scanRequested );
            }
        } else if( firstEncounter ) {
            Log.w( "Bluetooth", "onScanResult: 非目标设备 name=" + upperName + "，跳过" );
        }
    }
}
