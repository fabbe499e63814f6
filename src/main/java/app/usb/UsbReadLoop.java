/*
 * Starts the read loop that matches a USB IN endpoint's type: MainActivity.readInterruptLoop for
 * interrupt endpoints and readBulkLoop for bulk ones. Any other type only logs an error. The
 * generation number goes to each loop and appears in the start and stop logs, so runs can be told
 * apart. The finally block logs the stop even when a loop throws.
 */
package app.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import cn.caldarex.flutter_jingqi.MainActivity;

public final class UsbReadLoop implements Runnable {
    public final int generation;
    public final UsbEndpoint endpoint;
    public final UsbDeviceConnection connection;
    public final MainActivity activity;

    @Override
    public void run() {
        Log.i("USB", "USB read loop started, generation=" + this.generation + ", endpoint=" + MainActivity.describeEndpoint(this.endpoint));
        try {
            // Control and isochronous endpoints take the last branch and end the task at once.
            if (this.endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                MainActivity.readInterruptLoop(this.generation, this.connection, this.endpoint, this.activity);
            } else if (this.endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                MainActivity.readBulkLoop(this.generation, this.connection, this.endpoint, this.activity);
            } else {
                Log.e("USB", "\u4e0d\u652f\u6301\u7684 USB IN \u7aef\u70b9\u7c7b\u578b: " + this.endpoint.getType());
            }
        }
        finally {
            Log.i("USB", "USB read loop stopped, generation=" + this.generation);
        }
    }

    public UsbReadLoop(int generation, UsbDeviceConnection connection, UsbEndpoint endpoint, MainActivity mainActivity) {
        this.generation = generation;
        this.endpoint = endpoint;
        this.connection = connection;
        this.activity = mainActivity;
    }
}
