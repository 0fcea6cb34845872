// Stand-in for RuStore SDK's RuStoreException: an error reported by a RuStore call.
package ru.rustore.sdk.core.exception;

public class RuStoreException extends RuntimeException {
    public RuStoreException(String message) {
        super(message);
    }
}
