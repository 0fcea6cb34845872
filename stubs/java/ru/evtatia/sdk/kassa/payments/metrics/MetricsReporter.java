// Stand-in for the kassa SDK's MetricsReporter (ru.evtatia.sdk.kassa.payments.metrics): reports the SDK's metrics (used here as a type only).
package ru.evtatia.sdk.kassa.payments.metrics;

public interface MetricsReporter {
}
