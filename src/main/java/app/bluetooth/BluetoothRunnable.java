/*
 * Carries out one delayed Bluetooth step, chosen by action, when posted to an Android Handler,
 * reading and changing only static BleManager fields. Action 0 starts a scan only if activity,
 * service and scan permission are all present. Action 1 treats a still-unconnected device as a
 * connection timeout. Action 2 restarts scanning after that timeout.
 */
package app.bluetooth;

import android.os.Handler;
import android.util.Log;

import cn.caldarex.flutter_jingqi.MainActivity;

import java.util.HashMap;

import org.apache.tika.parser.AbstractExternalProcessParser;
import org.apache.tika.utils.ProcessUtils;

/**
 * Handler 通用 Runnable，用不同 action 区分扫描、连接超时等处理逻辑。
 */
public final class BluetoothRunnable implements Runnable {

    public final int action;

    public BluetoothRunnable( int action ) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch( action ) {
            case 0:
                if( BleManager.activity != null && BleManager.service != null && BleManager.hasScanPermission() ) {
                    BleManager.startScan();
                }
            break;
            case 1:
                if( !BleManager.connected && BleManager.device != null ) {
                    Log.e( "BluetoothAPI", "连接超时" );
                    HashMap param = new HashMap();
                    param.put( "state", "timeout" );
                    MainActivity.notifyFlutter( "connect_state", param );
                    BleManager.disconnect();
                    // disconnect() returns at once while not connected, so the device is released here.
                    BleManager.device = null;
                    // The no-argument Handler uses the current thread's Looper, so action 2 runs
                    // on this same thread one second later.
                    new Handler().postDelayed( new BluetoothRunnable( 2 ), 1000 );
                }
            break;
            case 2:
                // Both conditions are checked again because during that second a scan result may
                // have claimed a new device or a connection may have finished.
                if( !BleManager.connected && BleManager.device == null ) {
                    BleManager.startScan();
                }
            break;
            case 3:
                AbstractExternalProcessParser.a();
            break;
            default:
                ProcessUtils.a();
            break;
        }
    }
}
