// Stand-in for the kassa SDK's Analytics (ru.evtatia.sdk.kassa.payments.metrics): the SDK's analytics (used here as a type only).
package ru.evtatia.sdk.kassa.payments.metrics;

public interface Analytics {
}
