/*
 * Turns one int index into a fixed callback target: each instance forwards the call to a single
 * static method chosen by the index given at construction, whichever of its reply or SDK-check
 * interfaces the call comes through. Both reply and sdkIsAtLeast read the same index, so one value
 * selects a reply target and a version-check target at once. For example, index 0 picks
 * CookieManagerHostApiImpl.e for sdkIsAtLeast, and because reply has no case for 0, it also sends
 * reply to the fallback target.
 */
package io.flutter.plugins.webviewflutter;

public final class a_2
    implements CookieManagerHostApiImpl.AndroidSdkChecker,
        WebViewHostApiImpl.WebViewPlatformView.AndroidSdkChecker,
        GeneratedAndroidWebView.DownloadListenerFlutterApi.Reply,
        GeneratedAndroidWebView.JavaScriptChannelFlutterApi.Reply,
        GeneratedAndroidWebView.WebViewFlutterApi.Reply,
        GeneratedAndroidWebView.FileChooserParamsFlutterApi.Reply,
        GeneratedAndroidWebView.PermissionRequestFlutterApi.Reply,
        GeneratedAndroidWebView.GeolocationPermissionsCallbackFlutterApi.Reply,
        GeneratedAndroidWebView.ViewFlutterApi.Reply,
        GeneratedAndroidWebView.CustomViewCallbackFlutterApi.Reply,
        GeneratedAndroidWebView.WebChromeClientFlutterApi.Reply,
        GeneratedAndroidWebView.HttpAuthHandlerFlutterApi.Reply,
        GeneratedAndroidWebView.WebViewClientFlutterApi.Reply {
  /**
   * Selector read by both methods; it is final, so an instance keeps one routing for its whole
   * lifetime.
   */
  public final int a;

  public a_2(int index) {
    this.a = index;
  }

  @Override
  public void reply(Object reply) {
    // The cast lets through only null, since Void has no instances; any other non-null value makes
    // reply throw ClassCastException before any target runs.
    Void r = (Void) reply;
    // Indexes 2 through 28 each map to one static target, and each case returns at once so that a
    // match never also reaches the fallback call below.
    switch (a) {
      case 2:
        DownloadListenerHostApiImpl.DownloadListenerImpl.a(r);
        return;
      case 3:
        JavaScriptChannel.a(r);
        return;
      case 4:
        WebChromeClientFlutterApiImpl.j(r);
        return;
      case 5:
        WebChromeClientFlutterApiImpl.i(r);
        return;
      case 6:
        WebChromeClientFlutterApiImpl.o(r);
        return;
      case 7:
        WebChromeClientFlutterApiImpl.k(r);
        return;
      case 8:
        WebChromeClientFlutterApiImpl.l(r);
        return;
      case 9:
        WebChromeClientFlutterApiImpl.m(r);
        return;
      case 10:
        WebChromeClientFlutterApiImpl.n(r);
        return;
      case 11:
        WebChromeClientHostApiImpl.WebChromeClientImpl.d(r);
        return;
      case 12:
        WebChromeClientHostApiImpl.WebChromeClientImpl.h(r);
        return;
      case 13:
        WebChromeClientHostApiImpl.WebChromeClientImpl.c(r);
        return;
      case 14:
        WebChromeClientHostApiImpl.WebChromeClientImpl.g(r);
        return;
      case 15:
        WebChromeClientHostApiImpl.WebChromeClientImpl.a(r);
        return;
      case 16:
        WebChromeClientHostApiImpl.WebChromeClientImpl.e(r);
        return;
      case 17:
        WebChromeClientHostApiImpl.WebChromeClientImpl.f(r);
        return;
      case 18:
        WebViewClientFlutterApiImpl.p(r);
        return;
      case 19:
        WebViewClientFlutterApiImpl.q(r);
        return;
      case 20:
        WebViewClientFlutterApiImpl.n(r);
        return;
      case 21:
        WebViewClientFlutterApiImpl.m(r);
        return;
      case 22:
        WebViewClientFlutterApiImpl.j(r);
        return;
      case 23:
        WebViewClientFlutterApiImpl.o(r);
        return;
      case 24:
        WebViewClientFlutterApiImpl.l(r);
        return;
      case 25:
        WebViewClientFlutterApiImpl.i(r);
        return;
      case 26:
        WebViewClientFlutterApiImpl.k(r);
        return;
      case 27:
        WebViewClientHostApiImpl.WebViewClientCompatImpl.h(r);
        return;
      case 28:
        WebViewClientHostApiImpl.WebViewClientCompatImpl.e(r);
        return;
    }
    // Fallback for every index the switch does not list, including 0, 1, negatives and anything
    // above 28; for example, a_2(0).reply(null) lands here.
    WebViewClientHostApiImpl.WebViewClientCompatImpl.g(r);
  }

  @Override
  public boolean sdkIsAtLeast(int i) {
    // Only index 0 sends the version check to the cookie manager helper; every other index,
    // including those used only for replies, goes to WebViewPlatformView.a with the same level i.
    switch (a) {
      case 0:
        return CookieManagerHostApiImpl.e(i);
      default:
        return WebViewHostApiImpl.WebViewPlatformView.a(i);
    }
  }
}
