/*
 * Imitates the WebView plugin's generated channel classes only by name. Each static target writes
 * its own name to the debug log under the tag StandIn and does nothing else: it ignores its api,
 * message and reply arguments. The plugin's generated message handlers, by contrast, decode each
 * message, call the host API and answer through the reply.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * Stand-in for the WebView plugin's generated channel code; no WebView plugin is available here.
 * Each static target only logs its own name, so a test can see which one a dispatch table reached.
 */
public final class GeneratedAndroidWebView {
    private GeneratedAndroidWebView() {}

    static void log(String name) {
        android.util.Log.d("StandIn", name);
    }

    /**
     * Declares only success. The plugin's generated Result is generic and also has an error
     * callback, which this stub lacks.
     */
    public interface Result {
        void success(Object result);
    }

    /**
     * Declares no abstract methods, so an implementing class needs no bodies. The plugin's
     * interface declares the cookie operations themselves.
     */
    public interface CookieManagerHostApi {
        /**
         * Like every host-API target in this file, this never calls reply. A sender waiting for an
         * answer on its channel gets none, unlike the plugin, whose handlers reply to each message
         * they receive.
         */
        static void a(CookieManagerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("CookieManagerHostApi.a");
        }

        static void b(CookieManagerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("CookieManagerHostApi.b");
        }

        static void c(CookieManagerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("CookieManagerHostApi.c");
        }

        static void d(CookieManagerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("CookieManagerHostApi.d");
        }
    }

    public interface FlutterAssetManagerHostApi {
        static void a(FlutterAssetManagerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("FlutterAssetManagerHostApi.a");
        }

        static void b(FlutterAssetManagerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("FlutterAssetManagerHostApi.b");
        }
    }

    public interface HttpAuthHandlerHostApi {
        static void a(HttpAuthHandlerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("HttpAuthHandlerHostApi.a");
        }

        static void b(HttpAuthHandlerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("HttpAuthHandlerHostApi.b");
        }

        static void c(HttpAuthHandlerHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("HttpAuthHandlerHostApi.c");
        }
    }

    public interface PermissionRequestHostApi {
        static void a(PermissionRequestHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("PermissionRequestHostApi.a");
        }

        static void b(PermissionRequestHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("PermissionRequestHostApi.b");
        }
    }

    public interface WebChromeClientHostApi {
        static void a(WebChromeClientHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebChromeClientHostApi.a");
        }

        static void b(WebChromeClientHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebChromeClientHostApi.b");
        }

        static void c(WebChromeClientHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebChromeClientHostApi.c");
        }
    }

    public interface WebSettingsHostApi {
        static void a(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.a");
        }

        static void b(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.b");
        }

        static void c(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.c");
        }

        static void d(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.d");
        }

        static void e(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.e");
        }

        static void f(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.f");
        }

        static void g(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.g");
        }

        static void h(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.h");
        }

        static void i(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.i");
        }

        static void j(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.j");
        }

        static void k(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.k");
        }

        static void l(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.l");
        }

        static void m(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.m");
        }

        static void n(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.n");
        }

        static void o(WebSettingsHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebSettingsHostApi.o");
        }
    }

    public interface WebStorageHostApi {
        static void a(WebStorageHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebStorageHostApi.a");
        }

        static void b(WebStorageHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebStorageHostApi.b");
        }
    }

    public interface WebViewClientHostApi {
        static void a(WebViewClientHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewClientHostApi.a");
        }

        static void b(WebViewClientHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewClientHostApi.b");
        }
    }

    public interface WebViewHostApi {
        static void a(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.a");
        }

        static void b(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.b");
        }

        static void c(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.c");
        }

        static void d(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.d");
        }

        static void e(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.e");
        }

        static void f(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.f");
        }

        static void g(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.g");
        }

        static void h(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.h");
        }

        static void i(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.i");
        }

        static void j(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.j");
        }

        static void k(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.k");
        }

        static void l(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.l");
        }

        static void m(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.m");
        }

        static void n(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.n");
        }

        static void o(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.o");
        }

        static void p(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.p");
        }

        static void q(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.q");
        }

        static void r(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.r");
        }

        static void s(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.s");
        }

        static void t(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.t");
        }

        static void u(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.u");
        }

        static void v(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.v");
        }

        static void w(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.w");
        }

        static void x(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.x");
        }

        static void y(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.y");
        }

        static void z(WebViewHostApi api, Object message, BasicMessageChannel.Reply reply) {
            log("WebViewHostApi.z");
        }
    }

    public static class DownloadListenerFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class JavaScriptChannelFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class WebViewFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class FileChooserParamsFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class PermissionRequestFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class GeolocationPermissionsCallbackFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class ViewFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class CustomViewCallbackFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class WebChromeClientFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }

        /**
         * Leaves reply uncalled too, so nothing is passed back to whoever supplied it.
         */
        static void a(Reply reply, Object value) {
            log("WebChromeClientFlutterApi.a");
        }

        static void b(Reply reply, Object value) {
            log("WebChromeClientFlutterApi.b");
        }

        static void c(Reply reply, Object value) {
            log("WebChromeClientFlutterApi.c");
        }

        static void d(Reply reply, Object value) {
            log("WebChromeClientFlutterApi.d");
        }

        static void e(Reply reply, Object value) {
            log("WebChromeClientFlutterApi.e");
        }

        static void f(Reply reply, Object value) {
            log("WebChromeClientFlutterApi.f");
        }

        static void g(Reply reply, Object value) {
            log("WebChromeClientFlutterApi.g");
        }

        static void h(Reply reply, Object value) {
            log("WebChromeClientFlutterApi.h");
        }
    }

    public static class HttpAuthHandlerFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }

    public static class WebViewClientFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }

        static void a(Reply reply, Object value) {
            log("WebViewClientFlutterApi.a");
        }

        static void b(Reply reply, Object value) {
            log("WebViewClientFlutterApi.b");
        }

        static void c(Reply reply, Object value) {
            log("WebViewClientFlutterApi.c");
        }

        static void d(Reply reply, Object value) {
            log("WebViewClientFlutterApi.d");
        }

        static void e(Reply reply, Object value) {
            log("WebViewClientFlutterApi.e");
        }

        static void f(Reply reply, Object value) {
            log("WebViewClientFlutterApi.f");
        }

        static void g(Reply reply, Object value) {
            log("WebViewClientFlutterApi.g");
        }

        static void h(Reply reply, Object value) {
            log("WebViewClientFlutterApi.h");
        }
    }

    public static class JavaObjectFlutterApi {
        public interface Reply {
            void reply(Object reply);
        }
    }
}
