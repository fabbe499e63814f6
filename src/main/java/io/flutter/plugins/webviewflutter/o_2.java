/*
 * Serves as a reply callback for WebViewClientFlutterApi or JavaObjectFlutterApi messages,
 * forwarding the Void answer to one static method chosen by the constructor index. Indexes 0 to 4
 * go to WebViewClientCompatImpl helpers, 5 to 12 go to WebViewClientImpl helpers, and any other
 * index goes to WebViewFlutterPlugin.b.
 */
package io.flutter.plugins.webviewflutter;

public final class o_2
    implements GeneratedAndroidWebView.WebViewClientFlutterApi.Reply,
        GeneratedAndroidWebView.JavaObjectFlutterApi.Reply {
  public final int a;

  public o_2(int i) {
    this.a = i;
  }

  @Override
  public final void reply(Object obj) {
    // Only null survives this cast, since Void has no instances; a non-null answer throws
    // ClassCastException before any target runs.
    Void value = (Void) obj;
    switch (this.a) {
      case 0:
        WebViewClientHostApiImpl.WebViewClientCompatImpl.a(value);
        return;
      case 1:
        WebViewClientHostApiImpl.WebViewClientCompatImpl.d(value);
        return;
      case 2:
        WebViewClientHostApiImpl.WebViewClientCompatImpl.c(value);
        return;
      case 3:
        WebViewClientHostApiImpl.WebViewClientCompatImpl.b(value);
        return;
      case 4:
        WebViewClientHostApiImpl.WebViewClientCompatImpl.f(value);
        return;
      case 5:
        WebViewClientHostApiImpl.WebViewClientImpl.f(value);
        return;
      case 6:
        WebViewClientHostApiImpl.WebViewClientImpl.c(value);
        return;
      case 7:
        WebViewClientHostApiImpl.WebViewClientImpl.g(value);
        return;
      case 8:
        WebViewClientHostApiImpl.WebViewClientImpl.h(value);
        return;
      case 9:
        WebViewClientHostApiImpl.WebViewClientImpl.e(value);
        return;
      case 10:
        WebViewClientHostApiImpl.WebViewClientImpl.d(value);
        return;
      case 11:
        WebViewClientHostApiImpl.WebViewClientImpl.b(value);
        return;
      case 12:
        WebViewClientHostApiImpl.WebViewClientImpl.a(value);
        return;
      // Reached for index 13 and for any negative or larger index.
      default:
        WebViewFlutterPlugin.b(value);
        return;
    }
  }
}
