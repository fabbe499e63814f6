package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's DartExecutor, the messenger between native code and Dart. No Dart code
 * runs here: it only keeps the method-call handler of each channel, by channel name.
 */
public final class DartExecutor {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
}
