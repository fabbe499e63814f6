/*
 * Routes channel messages for WebChromeClientHostApi: the constructor index picks one of three
 * static handlers, and each receives the stored api, the message and the reply.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class h_2 implements BasicMessageChannel.MessageHandler {
  public final int b;
  public final GeneratedAndroidWebView.WebChromeClientHostApi c;

  public h_2(GeneratedAndroidWebView.WebChromeClientHostApi api, int i) {
    this.b = i;
    this.c = api;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    // Index 0 goes to c and index 1 goes to b; 2 and any other value go to a.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.WebChromeClientHostApi.c(this.c, message, reply);
        return;
      case 1:
        GeneratedAndroidWebView.WebChromeClientHostApi.b(this.c, message, reply);
        return;
      default:
        GeneratedAndroidWebView.WebChromeClientHostApi.a(this.c, message, reply);
        return;
    }
  }
}
