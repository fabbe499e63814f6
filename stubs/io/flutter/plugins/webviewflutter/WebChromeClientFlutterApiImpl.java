package io.flutter.plugins.webviewflutter;

/**
 * Stand-in for the WebView plugin's web-chrome-client Flutter API; no WebView plugin is available here.
 * Targets only log their name.
 */
public class WebChromeClientFlutterApiImpl {
    static void i(Void value) {
        GeneratedAndroidWebView.log("WebChromeClientFlutterApiImpl.i");
    }

    static void j(Void value) {
        GeneratedAndroidWebView.log("WebChromeClientFlutterApiImpl.j");
    }

    static void k(Void value) {
        GeneratedAndroidWebView.log("WebChromeClientFlutterApiImpl.k");
    }

    static void l(Void value) {
        GeneratedAndroidWebView.log("WebChromeClientFlutterApiImpl.l");
    }

    static void m(Void value) {
        GeneratedAndroidWebView.log("WebChromeClientFlutterApiImpl.m");
    }

    static void n(Void value) {
        GeneratedAndroidWebView.log("WebChromeClientFlutterApiImpl.n");
    }

    static void o(Void value) {
        GeneratedAndroidWebView.log("WebChromeClientFlutterApiImpl.o");
    }
}
