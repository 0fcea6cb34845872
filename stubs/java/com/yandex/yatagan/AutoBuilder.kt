// Stand-in for Yatagan's AutoBuilder (com.yandex.yatagan, api-public, not served on Maven Central):
// builds a component from inputs given by their class.
package com.yandex.yatagan

interface AutoBuilder<out T : Any> {

    fun <I : Any> provideInput(input: I, clazz: Class<I>): AutoBuilder<T>
}
