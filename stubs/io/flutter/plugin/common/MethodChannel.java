package io.flutter.plugin.common;

import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Stand-in for Flutter's MethodChannel. The handler is registered on the Dart executor under the
 * channel's name, where the Dart side (a test, or the launcher) finds it. What native code sends
 * to Flutter with invokeMethod is logged under the tag "MethodChannel" as "name method arguments".
 */
public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final DartExecutor messenger;
    private final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        Log.i("MethodChannel", name + " " + method + " " + arguments);
    }
}
