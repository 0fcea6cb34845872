/*
 * Suspend function object that fetches device fingerprint parameters as one line of text through
 * the provider's interactor.
 */
package app.payment

import kotlinx.coroutines.CoroutineScope
import zone.bi.mobile.fingerprint.api.ParameterGroup

/**
 * Lambda for getting Fingerprint params and replacing new line with empty char
 */
internal class FingerprintParamsLambda(
    private val fingerprintParamsProvider: FingerprintParamsProvider
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        // The config asks for every parameter type in the MIX_BASIC_WITH_COORD group.
        val fingerprintConfig = FingerprintConfig2(
            ParameterGroup
                .MIX_BASIC_WITH_COORD
                .parameterTypes.asList()
        )
        // Only "\n" is removed, so "a\nb" comes back as "ab" and other whitespace stays.
        return fingerprintParamsProvider.fingerprintInteractor
            .getFingerprintParams(fingerprintConfig)
            .replace("\n", "")
    }
}
