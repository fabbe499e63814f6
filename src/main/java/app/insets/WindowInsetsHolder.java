package app.insets;

import android.view.View;
import android.view.WindowInsets;

/** Holds a window's insets. */
public final class WindowInsetsHolder {
    public final WindowInsets insets;

    private WindowInsetsHolder(WindowInsets insets) {
        this.insets = insets;
    }

    /** The insets as seen by view, which may be null. */
    public static WindowInsetsHolder of(View view, WindowInsets insets) {
        return new WindowInsetsHolder(insets);
    }
}
