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
        if (!TextUtils.isEmpty((CharSequence)value)) {
            Toast.makeText((Context)this.cont, (CharSequence)value, Toast.LENGTH_LONG).show();
        }
    }
}
