/*
 * Launches MainActivity under Robolectric with push extras in its intent and checks that it
 * registers an InfoCallHandler on the info channel and sends the push data to Flutter once, as a
 * map under the key data.
 */
package cn.caldarex.flutter_jingqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import usb.InfoCallHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void startsRegistersTheChannelAndForwardsPushData() {
        Intent intent = new Intent().putExtra("_push_data", "{\"id\":7}").putExtra("_push_msgid", "m1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertTrue(activity.getFlutterEngine().getDartExecutor().handlers.get(TestSupport.CHANNEL) instanceof InfoCallHandler);
        assertEquals(1, TestSupport.sent("push").size());
        // The logged map holds only the push data; the message id extra is not in it.
        assertEquals("{data={\"id\":7}}", TestSupport.sent("push").get(0));
    }
}
