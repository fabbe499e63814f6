/*
 * Shows each message's obj, cast to String, as a long toast on cont. Null or empty text is
 * skipped, and cont must be set before a message arrives.
 */
package app.usb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastHandler extends Handler {
    public Context cont;

    @Override
    public void handleMessage(Message msg) {
        String value = (String)msg.obj;
        if (!TextUtils.isEmpty(value)) {
            Toast.makeText(this.cont, value, Toast.LENGTH_LONG).show();
        }
    }
}
