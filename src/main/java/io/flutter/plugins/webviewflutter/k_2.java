/*
 * Adapts a WebViewClientFlutterApi.Reply to a channel Reply. When the answer to an outgoing
 * message arrives, the answer and the wrapped reply are handed to a static WebViewClientFlutterApi
 * method picked by the constructor index, with no cast in this class.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class k_2 implements BasicMessageChannel.Reply {
  public final int b;
  public final GeneratedAndroidWebView.WebViewClientFlutterApi.Reply c;

  public k_2(GeneratedAndroidWebView.WebViewClientFlutterApi.Reply reply, int i) {
    this.b = i;
    this.c = reply;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.Reply
  public final void reply(Object value) {
    // Indexes 0 to 6 select c, b, h, f, a, d and g; 7 and every other index fall to e.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.WebViewClientFlutterApi.c(this.c, value);
        return;
      case 1:
        GeneratedAndroidWebView.WebViewClientFlutterApi.b(this.c, value);
        return;
      case 2:
        GeneratedAndroidWebView.WebViewClientFlutterApi.h(this.c, value);
        return;
      case 3:
        GeneratedAndroidWebView.WebViewClientFlutterApi.f(this.c, value);
        return;
      case 4:
        GeneratedAndroidWebView.WebViewClientFlutterApi.a(this.c, value);
        return;
      case 5:
        GeneratedAndroidWebView.WebViewClientFlutterApi.d(this.c, value);
        return;
      case 6:
        GeneratedAndroidWebView.WebViewClientFlutterApi.g(this.c, value);
        return;
      default:
        GeneratedAndroidWebView.WebViewClientFlutterApi.e(this.c, value);
        return;
    }
  }
}
