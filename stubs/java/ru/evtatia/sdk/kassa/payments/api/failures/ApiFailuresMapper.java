// Stand-in for the kassa SDK's ApiFailuresMapper (ru.evtatia.sdk.kassa.payments.api.failures): the
// ApiFailures that reads error answers with the given Jackson mapper.
package ru.evtatia.sdk.kassa.payments.api.failures;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ApiFailuresMapper implements ApiFailures {

    private final ObjectMapper objectMapper;

    public ApiFailuresMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }
}
