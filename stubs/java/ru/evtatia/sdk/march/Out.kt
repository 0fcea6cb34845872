// Stand-in for the March MVI library's Out (ru.evtatia.sdk.march): the result of one reducer step,
// a new state plus the inputs (suspend blocks that yield the next action) and outputs (side effects)
// that its builder block registers.
package ru.evtatia.sdk.march

class Out<out S, A>(val state: S, block: Builder<S, A>.() -> Unit = {}) {

    val inputs: List<suspend () -> Any?>
    val outputs: List<suspend () -> Unit>

    init {
        val builder = Builder<S, A>(state)
        builder.block()
        inputs = builder.inputs.toList()
        outputs = builder.outputs.toList()
    }

    class Builder<S, A>(val state: S) {
        internal val inputs = mutableListOf<suspend () -> Any?>()
        internal val outputs = mutableListOf<suspend () -> Unit>()
    }

    companion object {

        /** Keeps the state and only waits for the next action from source. */
        fun <S, A> skip(state: S, source: suspend () -> A): Out<S, A> = Out(state) { input(source) }
    }
}

/** Registers a block whose result is the next action (null: none). */
fun Out.Builder<*, *>.input(block: suspend () -> Any?) {
    inputs += block
}

/** Registers a side effect. */
fun Out.Builder<*, *>.output(block: suspend () -> Unit) {
    outputs += block
}
