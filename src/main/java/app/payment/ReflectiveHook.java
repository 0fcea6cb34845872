/*
 * Mutable holder pairing an on/off flag with an optional reflected Method.
 */
package app.payment;

import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public final class ReflectiveHook {

    public boolean enabled;

    @Nullable public Method method;
}
