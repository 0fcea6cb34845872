// Stand-in for the kassa SDK's Tmx (ru.evtatia.sdk.kassa.payments.tmx): the device-profiling
// session holder that TmxProviderFactory provides (no profiling here).
package ru.evtatia.sdk.kassa.payments.tmx;

public class Tmx {
}
