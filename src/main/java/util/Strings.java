/*
 * Treats null and "" alike as empty; a string of spaces is not empty.
 */
package util;

public class Strings {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
