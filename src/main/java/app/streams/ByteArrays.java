package N0;

public final class e_2 {
    public static final byte[] a = new byte[0];

    private e_2() {}
}
