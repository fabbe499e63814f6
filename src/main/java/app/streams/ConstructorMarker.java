package app.streams;

/** Marker type of a constructor parameter. */
public final class ConstructorMarker {
}
