package sdk;

import android.os.Build;

/** The SDK level of the running Android system. */
public final class SdkVersion {
    public static final Integer value = Build.VERSION.SDK_INT;

    private SdkVersion() {}
}
