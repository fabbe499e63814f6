/*
 * Routes BasicMessageChannel messages for WebViewHostApi, the largest of these dispatchers. The
 * constructor index picks one of twenty-six static handlers, and each call passes that handler the
 * stored api, the raw message and the reply object. Nothing is decoded or answered in this class
 * itself.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class m_2 implements BasicMessageChannel.MessageHandler {
  public final int b;
  /**
   * Api instance passed with every message this handler receives; it is final, so a handler keeps
   * the same api for its lifetime.
   */
  public final GeneratedAndroidWebView.WebViewHostApi c;

  public m_2(GeneratedAndroidWebView.WebViewHostApi api, int i) {
    this.b = i;
    this.c = api;
  }

  @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    // Indexes 0 to 24 each name one handler; for example, 0 goes to t, 2 to y and 23 to a. The
    // letters are not in index order, so a handler's index has to be found by reading the cases
    // rather than by counting.
    switch (this.b) {
      case 0:
        GeneratedAndroidWebView.WebViewHostApi.t(this.c, message, reply);
        return;
      case 1:
        GeneratedAndroidWebView.WebViewHostApi.k(this.c, message, reply);
        return;
      case 2:
        GeneratedAndroidWebView.WebViewHostApi.y(this.c, message, reply);
        return;
      case 3:
        GeneratedAndroidWebView.WebViewHostApi.r(this.c, message, reply);
        return;
      case 4:
        GeneratedAndroidWebView.WebViewHostApi.h(this.c, message, reply);
        return;
      case 5:
        GeneratedAndroidWebView.WebViewHostApi.m(this.c, message, reply);
        return;
      case 6:
        GeneratedAndroidWebView.WebViewHostApi.u(this.c, message, reply);
        return;
      case 7:
        GeneratedAndroidWebView.WebViewHostApi.d(this.c, message, reply);
        return;
      case 8:
        GeneratedAndroidWebView.WebViewHostApi.o(this.c, message, reply);
        return;
      case 9:
        GeneratedAndroidWebView.WebViewHostApi.l(this.c, message, reply);
        return;
      case 10:
        GeneratedAndroidWebView.WebViewHostApi.e(this.c, message, reply);
        return;
      case 11:
        GeneratedAndroidWebView.WebViewHostApi.b(this.c, message, reply);
        return;
      case 12:
        GeneratedAndroidWebView.WebViewHostApi.i(this.c, message, reply);
        return;
      case 13:
        GeneratedAndroidWebView.WebViewHostApi.p(this.c, message, reply);
        return;
      case 14:
        GeneratedAndroidWebView.WebViewHostApi.w(this.c, message, reply);
        return;
      case 15:
        GeneratedAndroidWebView.WebViewHostApi.z(this.c, message, reply);
        return;
      case 16:
        GeneratedAndroidWebView.WebViewHostApi.j(this.c, message, reply);
        return;
      case 17:
        GeneratedAndroidWebView.WebViewHostApi.s(this.c, message, reply);
        return;
      case 18:
        GeneratedAndroidWebView.WebViewHostApi.x(this.c, message, reply);
        return;
      case 19:
        GeneratedAndroidWebView.WebViewHostApi.f(this.c, message, reply);
        return;
      case 20:
        GeneratedAndroidWebView.WebViewHostApi.c(this.c, message, reply);
        return;
      case 21:
        GeneratedAndroidWebView.WebViewHostApi.v(this.c, message, reply);
        return;
      case 22:
        GeneratedAndroidWebView.WebViewHostApi.q(this.c, message, reply);
        return;
      case 23:
        GeneratedAndroidWebView.WebViewHostApi.a(this.c, message, reply);
        return;
      case 24:
        GeneratedAndroidWebView.WebViewHostApi.g(this.c, message, reply);
        return;
      // Index 25 and any value outside 0 to 24 reach n, so an index past the end is not rejected.
      default:
        GeneratedAndroidWebView.WebViewHostApi.n(this.c, message, reply);
        return;
    }
  }
}
