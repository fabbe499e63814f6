package A;

public final class a_2 {
    private a_2() {}

    /** prefix + number + suffix, e.g. b(7, "UNKNOWN(", ")") gives "UNKNOWN(7)". */
    public static String b(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}
