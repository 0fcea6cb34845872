// Stand-in for the SPay SDK's remote config DTO (spay.sdk.RemoteConfigDto): only its type is named, as SPayApi's answer.
package spay.sdk

class RemoteConfigDto
