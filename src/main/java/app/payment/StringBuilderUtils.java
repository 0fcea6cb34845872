/*
 * Appends a boolean as true or false plus one char to the caller's builder, mutating it, and
 * returns the whole text.
 */
package app.payment;

public final class StringBuilderUtils {
    public static String appendAndGet(StringBuilder stringBuilder, boolean z, char c) {
        stringBuilder.append(z);
        stringBuilder.append(c);
        return stringBuilder.toString();
    }
}
