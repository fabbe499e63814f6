/*
 * Each target only logs its own name through GeneratedAndroidWebView.log and ignores its Void
 * argument.
 */
package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's web-chrome-client host code; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebChromeClientHostApiImpl {
    public static class WebChromeClientImpl {
        static void a(Void value) {
            GeneratedAndroidWebView.log("WebChromeClientImpl.a");
        }

        static void c(Void value) {
            GeneratedAndroidWebView.log("WebChromeClientImpl.c");
        }

        static void d(Void value) {
            GeneratedAndroidWebView.log("WebChromeClientImpl.d");
        }

        static void e(Void value) {
            GeneratedAndroidWebView.log("WebChromeClientImpl.e");
        }

        static void f(Void value) {
            GeneratedAndroidWebView.log("WebChromeClientImpl.f");
        }

        static void g(Void value) {
            GeneratedAndroidWebView.log("WebChromeClientImpl.g");
        }

        static void h(Void value) {
            GeneratedAndroidWebView.log("WebChromeClientImpl.h");
        }
    }
}
