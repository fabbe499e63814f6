/*
 * Dispatches BasicMessageChannel messages for WebSettingsHostApi. Each instance is built with an
 * index that fixes which of fifteen static handlers receives the stored api, the message and the
 * reply.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class i_2 implements BasicMessageChannel.MessageHandler {
  public final int b;
  public final GeneratedAndroidWebView.WebSettingsHostApi c;

  public i_2(GeneratedAndroidWebView.WebSettingsHostApi api, int i) {
    this.b = i;
    this.c = api;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    // The index order does not follow the handler letters: 0 goes to i, 1 to n, 2 to b, and so on
    // up to 13, which goes to g. A handler's index therefore has to be looked up in this switch
    // and cannot be worked out from its letter.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.WebSettingsHostApi.i(this.c, message, reply);
        return;
      case 1:
        GeneratedAndroidWebView.WebSettingsHostApi.n(this.c, message, reply);
        return;
      case 2:
        GeneratedAndroidWebView.WebSettingsHostApi.b(this.c, message, reply);
        return;
      case 3:
        GeneratedAndroidWebView.WebSettingsHostApi.l(this.c, message, reply);
        return;
      case 4:
        GeneratedAndroidWebView.WebSettingsHostApi.o(this.c, message, reply);
        return;
      case 5:
        GeneratedAndroidWebView.WebSettingsHostApi.j(this.c, message, reply);
        return;
      case 6:
        GeneratedAndroidWebView.WebSettingsHostApi.f(this.c, message, reply);
        return;
      case 7:
        GeneratedAndroidWebView.WebSettingsHostApi.d(this.c, message, reply);
        return;
      case 8:
        GeneratedAndroidWebView.WebSettingsHostApi.k(this.c, message, reply);
        return;
      case 9:
        GeneratedAndroidWebView.WebSettingsHostApi.c(this.c, message, reply);
        return;
      case 10:
        GeneratedAndroidWebView.WebSettingsHostApi.e(this.c, message, reply);
        return;
      case 11:
        GeneratedAndroidWebView.WebSettingsHostApi.h(this.c, message, reply);
        return;
      case 12:
        GeneratedAndroidWebView.WebSettingsHostApi.m(this.c, message, reply);
        return;
      case 13:
        GeneratedAndroidWebView.WebSettingsHostApi.g(this.c, message, reply);
        return;
      // Index 14 and every index outside 0 to 13 reach a; no index is rejected.
      default:
        GeneratedAndroidWebView.WebSettingsHostApi.a(this.c, message, reply);
        return;
    }
  }
}
