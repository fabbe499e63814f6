package androidx.fragment.app;

import app.activity.HostActivity;

/** Stand-in for an AndroidX Fragment host (AndroidX is not served here): a plain HostActivity. */
public class H_2 extends HostActivity {
}
