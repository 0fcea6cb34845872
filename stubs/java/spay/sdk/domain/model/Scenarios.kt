// Stand-in for the SPay SDK's payment scenario (spay.sdk.domain.model.Scenarios): pay by purchase data or by order id.
package spay.sdk.domain.model

enum class Scenarios {
    ManualPayScenario,
    AutoPayScenario
}
