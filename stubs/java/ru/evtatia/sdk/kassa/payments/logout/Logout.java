// Stand-in for the kassa SDK's Logout (ru.evtatia.sdk.kassa.payments.logout): signs the user out of the SDK's wallet (used here as a type only).
package ru.evtatia.sdk.kassa.payments.logout;

public interface Logout {
}
