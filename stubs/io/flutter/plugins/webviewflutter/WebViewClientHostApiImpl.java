package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's web-view-client host code; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebViewClientHostApiImpl {
    public static class WebViewClientCompatImpl {
        static void a(Void value) {
            android.util.Log.d("StandIn", "WebViewClientCompatImpl.a");
        }

        static void b(Void value) {
            android.util.Log.d("StandIn", "WebViewClientCompatImpl.b");
        }

        static void c(Void value) {
            android.util.Log.d("StandIn", "WebViewClientCompatImpl.c");
        }

        static void d(Void value) {
            android.util.Log.d("StandIn", "WebViewClientCompatImpl.d");
        }

        static void e(Void value) {
            android.util.Log.d("StandIn", "WebViewClientCompatImpl.e");
        }

        static void f(Void value) {
            android.util.Log.d("StandIn", "WebViewClientCompatImpl.f");
        }

        static void g(Void value) {
            android.util.Log.d("StandIn", "WebViewClientCompatImpl.g");
        }

        static void h(Void value) {
            android.util.Log.d("StandIn", "WebViewClientCompatImpl.h");
        }
    }

    public static class WebViewClientImpl {
        static void a(Void value) {
            android.util.Log.d("StandIn", "WebViewClientImpl.a");
        }

        static void b(Void value) {
            android.util.Log.d("StandIn", "WebViewClientImpl.b");
        }

        static void c(Void value) {
            android.util.Log.d("StandIn", "WebViewClientImpl.c");
        }

        static void d(Void value) {
            android.util.Log.d("StandIn", "WebViewClientImpl.d");
        }

        static void e(Void value) {
            android.util.Log.d("StandIn", "WebViewClientImpl.e");
        }

        static void f(Void value) {
            android.util.Log.d("StandIn", "WebViewClientImpl.f");
        }

        static void g(Void value) {
            android.util.Log.d("StandIn", "WebViewClientImpl.g");
        }

        static void h(Void value) {
            android.util.Log.d("StandIn", "WebViewClientImpl.h");
        }
    }
}
