package text;

public final class StringConcat {
    private StringConcat() {}

    /** prefix + number, e.g. append(3, "type=") gives "type=3". */
    public static String append(int number, String prefix) {
        return prefix + number;
    }
}
