package app.holder;

/** Holds a state object that another thread may replace. */
public final class StateHolder {
    public volatile Object state;

    public StateHolder(Object state) {
        this.state = state;
    }
}
