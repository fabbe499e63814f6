/*
 * Deferred action chosen by kind. Kind 0 shows a long toast with fixed text on the target
 * Activity, kind 1 passes the target as a List to ag.c, and any other kind passes it to au.a. A
 * target of the wrong type throws ClassCastException.
 */
package app.update;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.bugly.proguard.ag;
import com.tencent.bugly.proguard.au;

import java.util.List;

public final class NotifyTask implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                Toast.makeText((Activity)this.target, "\u5df2\u6709\u65b0\u7684\u7248\u672c", Toast.LENGTH_LONG).show();
                return;
            case 1:
                ag.c((List)this.target);
                return;
        }
        au.a((au)this.target);
    }

    public NotifyTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
