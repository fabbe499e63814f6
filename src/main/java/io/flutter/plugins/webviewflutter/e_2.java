/*
 * Bridges a BasicMessageChannel to HttpAuthHandlerHostApi: each message, its reply and the stored
 * api go to one static handler chosen by the constructor index.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class e_2 implements BasicMessageChannel.MessageHandler {
  public final int b;
  public final GeneratedAndroidWebView.HttpAuthHandlerHostApi c;

  public e_2(GeneratedAndroidWebView.HttpAuthHandlerHostApi api, int i) {
    this.b = i;
    this.c = api;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    // 0 maps to a and 1 maps to b; any other index, for example 2 or 7, reaches c through the
    // default branch.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.HttpAuthHandlerHostApi.a(this.c, message, reply);
        return;
      case 1:
        GeneratedAndroidWebView.HttpAuthHandlerHostApi.b(this.c, message, reply);
        return;
      default:
        GeneratedAndroidWebView.HttpAuthHandlerHostApi.c(this.c, message, reply);
        return;
    }
  }
}
