/*
 * Builds and shows a dialog offering to install the downloaded apkFile, with the positive button
 * handing the file to InstallClickListener. The body uses message, or fixed text when message is
 * null or empty.
 */
package app.update;

import android.app.AlertDialog;

import app.device.DeviceUtils;
import app.host.ActivityHolder;

import java.io.File;

public final class UpdateDialogTask implements Runnable {
    public final String message;
    public final int minVersion;
    public final File apkFile;

    @Override
    public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityHolder.activity);
        dialog.setTitle("\u63d0\u793a\u66f4\u65b0");
        // Back presses and outside taps can't close the dialog, so its buttons are the only way
        // out.
        dialog.setCancelable(false);
        if (this.message != null && this.message.length() > 0) {
            dialog.setMessage(this.message);
        } else {
            dialog.setMessage("\u65b0\u7248\u672c\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6210\uff0c\u662f\u5426\u73b0\u5728\u5b89\u88c5\uff1f");
        }
        // The update may only be postponed when the installed version is newer than the minimum
        if (DeviceUtils.getVersionCode() > this.minVersion) {
            // Strict comparison: installed version code 12 with minVersion 12 gets no postpone
            // button, while 13 does.
            dialog.setNegativeButton("\u4e0b\u6b21\u518d\u8bf4", new DismissOnClickListener(0));
        }
        dialog.setPositiveButton("\u7acb\u5373\u66f4\u65b0", new InstallClickListener(this.apkFile));
        dialog.show();
    }

    /**
     * Argument order (minVersion, apkFile, message) differs from field order.
     */
    public UpdateDialogTask(int minVersion, File apkFile, String message) {
        this.message = message;
        this.minVersion = minVersion;
        this.apkFile = apkFile;
    }
}
