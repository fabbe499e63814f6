/*
 * Button handler that asks the system to open apkFile for installation. The file is exposed
 * through the app's FileProvider authority, the package name plus .fileprovider, rather than as a
 * file path.
 */
package app.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.host.ActivityHolder;

import java.io.File;

public final class InstallClickListener implements DialogInterface.OnClickListener {
    public final File apkFile;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = FileProvider.getUriForFile(ActivityHolder.activity, ActivityHolder.activity.getPackageName() + ".fileprovider", apkFile);
            // Lets the installer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            ActivityHolder.activity.startActivity(intent);
        }
        catch (Exception ex) {
            // Any failure, such as an apkFile outside the provider's configured paths or no app
            // handling the intent, is only logged, and the click then has no effect.
            ex.printStackTrace();
        }
    }

    public InstallClickListener(File apkFile) {
        this.apkFile = apkFile;
    }
}
