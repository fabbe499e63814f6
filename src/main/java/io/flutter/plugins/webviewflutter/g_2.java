/*
 * Wraps a WebChromeClientFlutterApi.Reply as a channel Reply. When the answer to a message
 * arrives, the raw answer and the wrapped reply go to one static WebChromeClientFlutterApi method
 * chosen by the constructor index. The value is passed on as received, with no cast in this class.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class g_2 implements BasicMessageChannel.Reply {
  public final int b;
  public final GeneratedAndroidWebView.WebChromeClientFlutterApi.Reply c;

  public g_2(GeneratedAndroidWebView.WebChromeClientFlutterApi.Reply reply, int i) {
    this.b = i;
    this.c = reply;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.Reply
  public final void reply(Object value) {
    // Indexes 0 to 6 map to h, d, b, c, e, g and a in that order; 7 and any other unlisted index
    // fall to f.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.WebChromeClientFlutterApi.h(this.c, value);
        return;
      case 1:
        GeneratedAndroidWebView.WebChromeClientFlutterApi.d(this.c, value);
        return;
      case 2:
        GeneratedAndroidWebView.WebChromeClientFlutterApi.b(this.c, value);
        return;
      case 3:
        GeneratedAndroidWebView.WebChromeClientFlutterApi.c(this.c, value);
        return;
      case 4:
        GeneratedAndroidWebView.WebChromeClientFlutterApi.e(this.c, value);
        return;
      case 5:
        GeneratedAndroidWebView.WebChromeClientFlutterApi.g(this.c, value);
        return;
      case 6:
        GeneratedAndroidWebView.WebChromeClientFlutterApi.a(this.c, value);
        return;
      default:
        GeneratedAndroidWebView.WebChromeClientFlutterApi.f(this.c, value);
        return;
    }
  }
}
