package u;

import android.view.View;
import android.view.WindowInsets;

/** Holds a window's insets. */
public final class M_2 {
    public final WindowInsets insets;

    private M_2(WindowInsets insets) {
        this.insets = insets;
    }

    /** The insets as seen by view, which may be null. */
    public static M_2 a(View view, WindowInsets insets) {
        return new M_2(insets);
    }
}
