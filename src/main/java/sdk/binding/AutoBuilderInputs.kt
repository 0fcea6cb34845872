package sdk.binding

import com.yandex.yatagan.AutoBuilder

object AutoBuilderInputs {

    /**
     * A subclass instance binds under its own class, never under a declared supertype.
     */
    fun <T : Any> bindInput(builder: AutoBuilder<T>, input: Any): AutoBuilder<T> {
        // The runtime class of the input is used as the binding key.
        return builder.provideInput(input, input.javaClass)
    }
}
