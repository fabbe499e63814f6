package R0;

/** Marker type of a constructor parameter. */
public final class e_2 {
}
