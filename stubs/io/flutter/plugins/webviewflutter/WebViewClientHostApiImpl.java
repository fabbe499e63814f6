/*
 * Both nested classes hold targets that only log their own names through
 * GeneratedAndroidWebView.log. Each ignores its Void argument and reaches no WebView client at
 * all.
 */
package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's web-view-client host code; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebViewClientHostApiImpl {
    public static class WebViewClientCompatImpl {
        static void a(Void value) {
            GeneratedAndroidWebView.log("WebViewClientCompatImpl.a");
        }

        static void b(Void value) {
            GeneratedAndroidWebView.log("WebViewClientCompatImpl.b");
        }

        static void c(Void value) {
            GeneratedAndroidWebView.log("WebViewClientCompatImpl.c");
        }

        static void d(Void value) {
            GeneratedAndroidWebView.log("WebViewClientCompatImpl.d");
        }

        static void e(Void value) {
            GeneratedAndroidWebView.log("WebViewClientCompatImpl.e");
        }

        static void f(Void value) {
            GeneratedAndroidWebView.log("WebViewClientCompatImpl.f");
        }

        static void g(Void value) {
            GeneratedAndroidWebView.log("WebViewClientCompatImpl.g");
        }

        static void h(Void value) {
            GeneratedAndroidWebView.log("WebViewClientCompatImpl.h");
        }
    }

    public static class WebViewClientImpl {
        static void a(Void value) {
            GeneratedAndroidWebView.log("WebViewClientImpl.a");
        }

        static void b(Void value) {
            GeneratedAndroidWebView.log("WebViewClientImpl.b");
        }

        static void c(Void value) {
            GeneratedAndroidWebView.log("WebViewClientImpl.c");
        }

        static void d(Void value) {
            GeneratedAndroidWebView.log("WebViewClientImpl.d");
        }

        static void e(Void value) {
            GeneratedAndroidWebView.log("WebViewClientImpl.e");
        }

        static void f(Void value) {
            GeneratedAndroidWebView.log("WebViewClientImpl.f");
        }

        static void g(Void value) {
            GeneratedAndroidWebView.log("WebViewClientImpl.g");
        }

        static void h(Void value) {
            GeneratedAndroidWebView.log("WebViewClientImpl.h");
        }
    }
}
