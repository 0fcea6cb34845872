// Stand-in for the kassa SDK's Config (ru.evtatia.sdk.kassa.payments.config): the SDK's remote configuration (used here as a type only).
package ru.evtatia.sdk.kassa.payments.config;

public interface Config {
}
