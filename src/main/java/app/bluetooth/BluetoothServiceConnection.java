/*
 * Finishes Bluetooth setup once the LE service binds. The bound service is published in
 * BleManager.service and BluetoothLeService.instance. Next the BluetoothManager and its adapter
 * are obtained, and then setup() runs, any held device is reconnected and a scan starts. If the
 * manager or adapter is missing, a toast is shown and only BleManager.service is cleared, so
 * instance keeps the reference.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cn.caldarex.device.BluetoothLeService;

public final class BluetoothServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected( ComponentName name, IBinder service ) {
        // The cast expects this process's LocalBinder; any other binder type throws
        // ClassCastException.
        BluetoothLeService s = ( (LocalBinder) service ).service;
        BleManager.service = s;
        BluetoothLeService.instance = s;
        // An existing bluetoothManager is reused; only a null one is fetched, and a null result
        // falls through to the failure steps at the end.
        if( s.bluetoothManager == null && ( s.bluetoothManager = (BluetoothManager) s.getSystemService( "bluetooth" ) ) == null ) {
            Log.e( "BluetoothLeService", "Unable to initialize BluetoothManager." );
        } else {
            if( ( s.bluetoothAdapter = s.bluetoothManager.getAdapter() ) != null ) {
                Log.e( "ServiceConnection", "ServiceConnection" + " initialize" + " succ" );
                BleManager.service.setup();
                // A device held from before this bind is reconnected first, then scanning starts
                // in either case.
                BluetoothDevice curDevice = BleManager.device;
                if( curDevice != null ) {
                    BleManager.service.connect( curDevice.getAddress() );
                }
                BleManager.startScan();
                return;
            }
            Log.e( "BluetoothLeService", "Unable to obtain a BluetoothAdapter." );
        }
        Log.e( "ServiceConnection", "Unable to initialize Bluetooth" );
        Toast.makeText( BleManager.activity, "Unable to initialize Bluetooth", Toast.LENGTH_SHORT ).show();
        BleManager.service = null;
    }

    @Override
    public void onServiceDisconnected( ComponentName name ) {
        BleManager.service = null;
        Log.e( "ServiceConnection", "ServiceConnection" + " Disconnected" );
    }
}
