package cn.caldarex.flutter_jingqi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity under Robolectric and plays the Dart side: the calls in the system property
 * "calls" (separated by ';', each a method name with an optional JSON object of arguments) go to
 * the handler MainActivity registered. Everything the app logs, its channel traffic to Flutter
 * included (tag MethodChannel), and each reply is printed. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (String call : System.getProperty("calls", "").split(";")) {
                call = call.trim();
                if (call.isEmpty()) {
                    continue;
                }
                int space = call.indexOf(' ');
                String method = space < 0 ? call : call.substring(0, space);
                Map<String, Object> arguments = new HashMap<>();
                if (space >= 0) {
                    JSONObject json = new JSONObject(call.substring(space + 1));
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        arguments.put(key, json.get(key));
                    }
                }
                TestSupport.Reply reply = TestSupport.call(activity, method, arguments);
                System.out.println("Dart <- " + method + ": " + (reply.notImplemented ? "notImplemented"
                        : reply.error != null ? "error " + reply.error : "success " + reply.value));
            }
        } finally {
            ShadowLog.stream = null;
        }
    }
}
