package app.usb;

import cn.caldarex.flutter_jingqi.MainActivity;

public final class UsbWriteTask implements Runnable {
    public final int kind;
    /**
     * Always sent whole; data.length is the byte count passed.
     */
    public final byte[] data;
    public final MainActivity activity;

    @Override
    public void run() {
        // Both kinds send the whole buffer the same way
        switch (this.kind) {
            case 0:
                MainActivity.sendHeartRate(this.activity, this.data, this.data.length);
                return;
        }
        MainActivity.sendHeartRate(this.activity, this.data, this.data.length);
    }

    /**
     * kind changes nothing: every kind sends identically.
     */
    public UsbWriteTask(MainActivity activity, byte[] data, int kind) {
        this.kind = kind;
        this.data = data;
        this.activity = activity;
    }
}
