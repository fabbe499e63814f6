package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's download-listener host code; no WebView plugin is available here.
 * Targets only log their name.
 */
public class DownloadListenerHostApiImpl {
    public static class DownloadListenerImpl {
        static void a(Void value) {
            GeneratedAndroidWebView.log("DownloadListenerImpl.a");
        }
    }
}
