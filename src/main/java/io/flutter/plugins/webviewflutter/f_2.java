/*
 * Message handler that routes each incoming channel message and its reply to one of two static
 * PermissionRequestHostApi handlers, passing along the api it was built with.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class f_2 implements BasicMessageChannel.MessageHandler {
  public final int b;
  public final GeneratedAndroidWebView.PermissionRequestHostApi c;

  public f_2(GeneratedAndroidWebView.PermissionRequestHostApi api, int i) {
    this.b = i;
    this.c = api;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    // Only index 0 reaches a; any other index, including a negative one, reaches b.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.PermissionRequestHostApi.a(this.c, message, reply);
        return;
      default:
        GeneratedAndroidWebView.PermissionRequestHostApi.b(this.c, message, reply);
        return;
    }
  }
}
