// Stand-in for the kassa SDK's ApiFailures (ru.evtatia.sdk.kassa.payments.api.failures): maps the API's error answers to failures (used here as a type only).
package ru.evtatia.sdk.kassa.payments.api.failures;

public interface ApiFailures {
}
