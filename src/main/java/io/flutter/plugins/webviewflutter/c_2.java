/*
 * Receives messages on a BasicMessageChannel and hands each one, with its reply and the stored
 * api, to one of four static CookieManagerHostApi handlers. The index given at construction fixes
 * which handler it is.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class c_2 implements BasicMessageChannel.MessageHandler {
  public final int b;
  public final GeneratedAndroidWebView.CookieManagerHostApi c;

  public c_2(GeneratedAndroidWebView.CookieManagerHostApi api, int i) {
    this.b = i;
    this.c = api;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    // Indexes 0 to 2 pick b, c and d; any other index, such as 3 or -1, falls to a. Sending the
    // reply is left to the chosen handler.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.CookieManagerHostApi.b(this.c, message, reply);
        return;
      case 1:
        GeneratedAndroidWebView.CookieManagerHostApi.c(this.c, message, reply);
        return;
      case 2:
        GeneratedAndroidWebView.CookieManagerHostApi.d(this.c, message, reply);
        return;
      default:
        GeneratedAndroidWebView.CookieManagerHostApi.a(this.c, message, reply);
        return;
    }
  }
}
