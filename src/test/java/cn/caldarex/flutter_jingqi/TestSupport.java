package cn.caldarex.flutter_jingqi;

import app.bluetooth.BleManager;
import app.device.DeviceUtils;
import app.host.ActivityHolder;

import cn.caldarex.device.BluetoothLeService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowLog;

/** Shared by the tests: what MainActivity sent to Flutter, the Dart side's calls, and static state. */
public final class TestSupport {
    public static final String CHANNEL = "caldarex.flutter.io/info";

    private TestSupport() {}

    /** Arguments of every call of method that native code sent to Flutter, as logged by the channel. */
    public static List<String> sent(String method) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MethodChannel")) {
            String prefix = CHANNEL + " " + method + " ";
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /** Plays the Dart side: sends a call to the handler MainActivity registered. */
    public static Reply call(MainActivity activity, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().handlers.get(CHANNEL)
                .onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Clears the static state that the app's classes keep between tests. */
    public static void resetStatics() throws IllegalAccessException {
        for (Class<?> type : new Class<?>[]{BleManager.class, DeviceUtils.class, ActivityHolder.class,
                BluetoothLeService.class, MainActivity.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                if (Modifier.isFinal(modifiers)) {
                    Object value = field.get(null);
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    }
                } else if (!field.getType().isPrimitive()) {
                    field.set(null, null);
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
                }
            }
        }
    }

    /** A Result that keeps what the handler answered. */
    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public String error;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
