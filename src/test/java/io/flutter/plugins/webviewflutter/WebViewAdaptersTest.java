/*
 * Checks index-dispatched adapters by the lines they log under the StandIn tag: for each index
 * exactly one line must name the expected target, and one index past the end must still reach the
 * last target. Handler tables are driven through onMessage and reply tables through reply; a value
 * callback and the SDK checks are tested directly.
 */
package io.flutter.plugins.webviewflutter;

import static org.junit.Assert.*;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewAdaptersTest {
    /**
     * targets: the StandIn name each index reaches, "Class.m n" short for "Class.m Class.n"; one index
     * past the last must reach the last target too.
     */
    private static void assertTable(String targets, IntConsumer run) {
        // Expands the shorthand: a token with a dot sets the class prefix and a bare token reuses
        // it, so "CookieManagerHostApi.b c" gives CookieManagerHostApi.b and
        // CookieManagerHostApi.c; the last target is then repeated for the out-of-range index.
        List<String> want = new ArrayList<>();
        String type = "";
        for (String target : targets.split(" ")) {
            type = target.contains(".") ? target.substring(0, target.indexOf('.') + 1) : type;
            want.add(target.contains(".") ? target : type + target);
        }
        want.add(want.get(want.size() - 1));
        List<String> got = new ArrayList<>();
        for (int i = 0; i < want.size(); i++) {
            // Cleared for each index so that only this call's lines count; anything but exactly
            // one line becomes ?, which fails the comparison at that index.
            ShadowLog.clear();
            run.accept(i);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StandIn");
            got.add(logs.size() == 1 ? logs.get(0).msg : "?");
        }
        assertEquals(want, got);
    }

    @Test
    public void handlerTablesReachTheTargetTheirIndexNames() {
        assertTable("CookieManagerHostApi.b c d a", i -> new c_2(null, i).onMessage(null, null));
        assertTable("FlutterAssetManagerHostApi.a b", i -> new d_2(null, i).onMessage(null, null));
        assertTable("HttpAuthHandlerHostApi.a b c", i -> new e_2(null, i).onMessage(null, null));
        assertTable("PermissionRequestHostApi.a b", i -> new f_2(null, i).onMessage(null, null));
        assertTable("WebChromeClientHostApi.c b a", i -> new h_2(null, i).onMessage(null, null));
        assertTable("WebSettingsHostApi.i n b l o j f d k c e h m g a", i -> new i_2(null, i).onMessage(null, null));
        assertTable("WebStorageHostApi.b a", i -> new j(null, i).onMessage(null, null));
        assertTable("WebViewClientHostApi.a b", i -> new l_2(null, i).onMessage(null, null));
        assertTable("WebViewHostApi.t k y r h m u d o l e b i p w z j s x f c v q a g n",
                i -> new m_2(null, i).onMessage(null, null));
    }

    @Test
    public void replyTablesReachTheTargetTheirIndexNames() {
        assertTable("WebChromeClientFlutterApi.h d b c e g a f", i -> new g_2(null, i).reply(null));
        assertTable("WebViewClientFlutterApi.c b h f a d g e", i -> new k_2(null, i).reply(null));
        // A table may span classes: each dotted token switches the prefix for the bare tokens
        // after it.
        assertTable("WebViewClientCompatImpl.a d c b f WebViewClientImpl.f c g h e d b a WebViewFlutterPlugin.b",
                i -> new o_2(i).reply(null));
        assertTable("WebViewClientCompatImpl.g g DownloadListenerImpl.a JavaScriptChannel.a"
                + " WebChromeClientFlutterApiImpl.j i o k l m n WebChromeClientImpl.d h c g a e f"
                + " WebViewClientFlutterApiImpl.p q n m j o l i k WebViewClientCompatImpl.h e g",
                i -> new a_2(i).reply(null));
        // Every index above is given null; a String result at index 2 must fail with
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> new a_2(2).reply("not void"));
    }

    @Test
    public void valueCallbackAndSdkCheckers() {
        List<Object> results = new ArrayList<>();
        // Index 0 gets a Boolean and index 1 a String, both collected in order; a String at index
        // 0 must throw ClassCastException.
        new b(results::add, 0).onReceiveValue(true);
        new b(results::add, 1).onReceiveValue("text");
        assertEquals(List.of(true, "text"), results);
        assertThrows(ClassCastException.class, () -> new b(results::add, 0).onReceiveValue("text"));
        for (int index = 0; index < 2; index++) {
            // For both indexes, the running SDK level counts as at least itself, and one level
            // higher does not.
            assertTrue(new a_2(index).sdkIsAtLeast(Build.VERSION.SDK_INT));
            assertFalse(new a_2(index).sdkIsAtLeast(Build.VERSION.SDK_INT + 1));
        }
    }
}
