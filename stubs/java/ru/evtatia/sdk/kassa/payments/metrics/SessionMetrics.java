// Stand-in for the kassa SDK's SessionMetrics (ru.evtatia.sdk.kassa.payments.metrics): the metrics of one checkout session (used here as a type only).
package ru.evtatia.sdk.kassa.payments.metrics;

public interface SessionMetrics {
}
