package io.flutter.plugins.webviewflutter;

/** Stand-in for the WebView plugin's cookie-manager host code; no WebView plugin is available here. */
public class CookieManagerHostApiImpl {
    public interface AndroidSdkChecker {
        boolean sdkIsAtLeast(int version);
    }

    static boolean e(int version) {
        return android.os.Build.VERSION.SDK_INT >= version;
    }
}
