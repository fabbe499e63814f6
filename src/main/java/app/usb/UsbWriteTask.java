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
     * n only sets kind, and every kind sends identically.
     */
    public UsbWriteTask(MainActivity mainActivity, byte[] byArray, int n) {
        this.kind = n;
        this.data = byArray;
        this.activity = mainActivity;
    }
}
