/*
 * Message handler that routes each incoming channel message and its reply to one of two static
 * FlutterAssetManagerHostApi handlers, passing along the api it was built with.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class d_2 implements BasicMessageChannel.MessageHandler {
  public final int b;
  public final GeneratedAndroidWebView.FlutterAssetManagerHostApi c;

  public d_2(
      GeneratedAndroidWebView.FlutterAssetManagerHostApi api, int i) {
    this.b = i;
    this.c = api;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    // Index 0 picks a; every other value, not just 1, picks b.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.FlutterAssetManagerHostApi.a(this.c, message, reply);
        return;
      default:
        GeneratedAndroidWebView.FlutterAssetManagerHostApi.b(this.c, message, reply);
        return;
    }
  }
}
