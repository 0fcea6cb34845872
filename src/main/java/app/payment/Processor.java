/*
 * Base for coroutine steps that handle an input of type T on a given dispatcher. Two static
 * helpers fill in default arguments before calling process.
 */
package app.payment;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Processor<T> {

    @Nullable
    public abstract Object process(T in,
                                   @NotNull CoroutineDispatcher dispatcher,
                                   boolean withResetDelay,
                                   @NotNull Continuation<? super Unit> $completion);

    public static Object processWithReset(Processor $this, Object in, CoroutineDispatcher dispatcher, Continuation $completion) {
        Object result = $this.process(in, dispatcher, true, $completion);
        // process returns COROUTINE_SUSPENDED when it suspends; that marker is passed up so the
        // caller suspends too, and any other return value is replaced by Unit.INSTANCE.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        } else {
            return result;
        }
    }

    // Applies default arguments selected by the bit mask.
    public static Object processDefault(Processor $this, Object in, boolean withResetDelay, Continuation $completion, int $mask) {
        // The dispatcher is Dispatchers.IO for every mask. Only bit 4 changes an argument, forcing
        // withResetDelay to true, so a mask of 6 gives IO and true.
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        if (($mask & 2) != 0) {
            dispatcher = Dispatchers.getIO();
        }

        if (($mask & 4) != 0) {
            withResetDelay = true;
        }

        return $this.process(in, dispatcher, withResetDelay, $completion);
    }
}
