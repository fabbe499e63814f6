/*
 * Each target here only logs its own name through GeneratedAndroidWebView.log and ignores the Void
 * it receives.
 */
package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's web-view-client Flutter API; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebViewClientFlutterApiImpl {
    static void i(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.i");
    }

    static void j(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.j");
    }

    static void k(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.k");
    }

    static void l(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.l");
    }

    static void m(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.m");
    }

    static void n(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.n");
    }

    static void o(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.o");
    }

    static void p(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.p");
    }

    static void q(Void value) {
        GeneratedAndroidWebView.log("WebViewClientFlutterApiImpl.q");
    }
}
