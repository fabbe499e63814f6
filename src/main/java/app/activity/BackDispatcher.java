package app.activity;

/** Dispatches back presses to its host. */
public class BackDispatcher {
}
