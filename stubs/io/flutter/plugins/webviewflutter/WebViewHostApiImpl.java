package io.flutter.plugins.webviewflutter;

/** Stand-in for the WebView plugin's web-view host code; no WebView plugin is available here. */
public class WebViewHostApiImpl {
    public static class WebViewPlatformView {
        public interface AndroidSdkChecker {
            boolean sdkIsAtLeast(int version);
        }

        static boolean a(int version) {
            return android.os.Build.VERSION.SDK_INT >= version;
        }
    }
}
