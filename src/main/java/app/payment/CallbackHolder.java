/*
 * Supplies two Kotlin callbacks: a no-argument close action and a listener that takes a Long
 * duration.
 */
package app.payment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface CallbackHolder {
    @NotNull
    Function0<Unit> getCloseAction();

    @NotNull
    Function1<Long, Unit> getDurationListener();
}
