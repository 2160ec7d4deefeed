/*
 * Returns every string unchanged: decode and a are identity functions, so callers get back exactly
 * what they pass.
 */
package codec;

/**
 * The app's hidden strings. Nothing is decoded here: each string is handed back as it is given.
 */
public final class StringDecoder {

    public static String decode(String s) {
        return s;
    }

    /** The name some callers use for {@link #decode(String)}. */
    public static String a(String s) {
        return decode(s);
    }
}
