/*
 * Holds DEFAULT_VALUE, a static int that starts at 1 and is not final, so any code can reassign
 * it.
 */
package app.payment;

import org.jetbrains.annotations.NotNull;

public final class SdkConstants {
    @NotNull public static int DEFAULT_VALUE = 1;
}
