/*
 * Does repeating Bluetooth work as a java.util.Timer task, chosen by taskType, and cancels itself
 * once its goal is met. Type 0 retries connecting to BleManager.device while disconnected, and
 * type 1 re-enables notifications until battery data arrives. Type 2 drains BleManager.readQueue
 * one characteristic per run; once the queue is empty it writes the current time and requests
 * offline data. Other types write a measure command until heart-rate data arrives or measuring
 * stops.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cn.caldarex.device.BluetoothLeService;

import compat.PermissionCompat;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.UUID;

public final class BluetoothTimerTask extends TimerTask {

    public final int taskType;

    /**
     * 构造蓝牙定时任务。
     *
     * @param type 任务类型：0=重连设备, 1=重新开启通知, 2=逐个开启特征通知, 其它=发送测量指令
     */
    public BluetoothTimerTask( int type ) {
        this.taskType = type;
    }

    @Override
    public void run() {
        switch( taskType ) {
            case 0:
                // When already connected, or when the service or device is missing, control
                // reaches cancel() and the retries end.
                if( !BleManager.connected && BleManager.service != null && BleManager.device != null ) {
                    Log.e( "bluetooth", "connet device address:" + BleManager.device );
                    BluetoothLeService svc = BleManager.service;
                    if( svc != null ) {
                        svc.connect( BleManager.device.getAddress() );
                        return;
                    }
                    return;
                }
                cancel();
            break;
            case 1:
                // startNotifications is called again on every tick until batteryReceived is set.
                if( !BleManager.batteryReceived ) {
                    BleManager.startNotifications();
                } else {
                    cancel();
                }
            break;
            case 2:
                // 逐个设置 Characteristic Notification
                ArrayList<BluetoothGattCharacteristic> queue = BleManager.readQueue;
                // Handling one characteristic per tick spaces the descriptor writes by the timer
                // period.
                if( !queue.isEmpty() ) {
                    BluetoothGattCharacteristic c = queue.get( 0 );
                    int props = BluetoothGattCharacteristic.PROPERTY_NOTIFY & c.getProperties();
                    // Characteristics without PROPERTY_NOTIFY are still logged and removed below;
                    // only the enable step is skipped.
                    if( props > 0 ) {
                        BluetoothLeService svc = BleManager.service;
                        // If the adapter or GATT is missing, the characteristic is still removed
                        // from the queue and not retried.
                        if( svc.bluetoothAdapter != null && svc.bluetoothGatt != null ) {
                            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionCompat.checkSelfPermission( svc, "android.permission.BLUETOOTH_CONNECT" ) == PackageManager.PERMISSION_GRANTED ) {
                                svc.bluetoothGatt.setCharacteristicNotification( c, true );
                                // setCharacteristicNotification only enables local delivery;
                                // writing ENABLE_NOTIFICATION_VALUE to the 0x2902 client
                                // configuration descriptor asks the peripheral to send them, and
                                // characteristics without it get only the local part.
                                BluetoothGattDescriptor d = c.getDescriptor( UUID.fromString( "00002902-0000-1000-8000-00805f9b34fb" ) );
                                if( d != null ) {
                                    d.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
                                    svc.bluetoothGatt.writeDescriptor( d );
                                }
                            }
                        } else {
                            Log.w( "BluetoothLeService", "BluetoothAdapter not initialized, by setCharacteristicNotification" );
                        }
                    }
                    Log.e( "BluetoothAPI", "Characteristic Notification read " + c.getUuid().toString() );
                    // Removing the head advances the queue, so the next tick handles the next
                    // entry.
                    queue.remove( c );
                } else {
                    Log.e( "BluetoothAPI", "Characteristic Notification end" );
                    // cancel() stops later ticks, but the rest of this run still performs the time
                    // and offline-data writes, once.
                    cancel();
                    // 写入时间特征值
                    BluetoothGattCharacteristic timeChar = BleManager.timeCharacteristic;
                    if( timeChar != null ) {
                        long time1970 = System.currentTimeMillis() / 1000;
                        // Example: time1970 = 946656100 gives timeFrom2000 = 100.
                        long timeFrom2000 = time1970 - 946656000;
                        Log.e( "BluetoothAPI", "写入时间:" + timeFrom2000 + " from1970:" + time1970 );
                        // The cast keeps the low 32 bits of the seconds value.
                        int timeSeconds = (int) timeFrom2000;
                        byte[] data = new byte[4];
                        // The bytes come out little-endian: for 0x01020304, i=0 shifts by 24 and
                        // stores 0x01 in data[3], and i=3 shifts by 0 and stores 0x04 in data[0],
                        // giving {04, 03, 02, 01}.
                        for( int i = 0; i < 4; i++ ) {
                            int shift = ( 4 - 1 - i ) * 8;
                            data[4 - 1 - i] = (byte)( timeSeconds >>> shift );
                        }
                        BleManager.service.writeCharacteristic( timeChar, data );
                    }
                    BluetoothGattCharacteristic dataChar = BleManager.dataCharacteristic;
                    if( dataChar != null ) {
                        // 发送 0xEE 离线数据请求，写入失败时最多重试 3 次
                        final int maxRetries = 3;
                        // Each failure, including the last, is followed by a 300 ms sleep on the
                        // Timer thread, delaying other tasks on the same Timer by up to about 900
                        // ms; an interrupt shortens a sleep but does not stop the attempts.
                        for( int i = 0; i < maxRetries; i++ ) {
                            boolean ok = BleManager.service.writeCharacteristic( dataChar, new byte[]{ (byte) 0xEE } );
                            if( ok ) {
                                Log.i( "BluetoothAPI", "离线数据请求已发送" );
                                break;
                            }
                            Log.w( "BluetoothAPI", "离线数据请求发送失败，重试中..." + ( i + 1 ) );
                            if( i == maxRetries - 1 ) {
                                Log.e( "BluetoothAPI", "无法发送离线数据请求" );
                            }
                            try {
                                Thread.sleep( 300 );
                            } catch( InterruptedException ignored ) {
                            }
                        }
                    }
                }
            break;
            default:
                Log.i( "check", "检查连接" );
                if( !BleManager.heartRateReceived ) {
                    // 未收到心率数据时发送测量指令（0x32）
                    BluetoothGattCharacteristic control = BleManager.controlCharacteristic;
                    if( control != null ) {
                        BluetoothLeService svc = BleManager.service;
                        if( svc != null ) {
                            svc.writeCharacteristic( control, new byte[]{ 50 } );
                            Log.e( "BluetoothAPI", "write start measure " );
                        }
                    }
                } else {
                    cancel();
                }
                // This runs after the write, so one command can still go out on the tick where
                // measuring has already stopped; calling cancel() twice is harmless.
                if( !BleManager.measuring ) {
                    cancel();
                }
                return;
        }
    }
}
