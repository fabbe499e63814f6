package app.activity;

import java.util.ArrayList;
import java.util.List;

/** A host with a lifecycle that observers are added to. */
public class HostActivity {
    private final Lifecycle lifecycle = new Lifecycle();

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public static final class Lifecycle {
        public final List<Object> observers = new ArrayList<>();

        /** Adds an observer. */
        public void addObserver(Object observer) {
            observers.add(observer);
        }
    }
}
