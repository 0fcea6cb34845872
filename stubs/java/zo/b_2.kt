// Stand-in for the obfuscated MVI library's feature builder (zo.b_2): d() builds the view model of
// a feature from its initial step, its business logic and its command processor.
package zo

import ru.evtatia.sdk.march.FeatureViewModel

object b_2 {

    @JvmStatic
    fun <S, A, E> d(
        feature: String,
        initialState: Triple<S, E?, Command?>,
        businessLogic: (S, A) -> Triple<S, E?, Command?>,
        commandProcessor: suspend (Command) -> Any?
    ): Any = FeatureViewModel(feature, initialState, businessLogic, commandProcessor)
}
