/*
 * Appends a string and then one char to the caller's builder, which keeps both, and returns its
 * whole content.
 */
package app.payment;

public final class StringAppender {
    public static String appendAndGet(StringBuilder sb, String str, char c) {
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }
}
