// Stand-in for the kassa SDK's base Jackson mapper (ru.evtatia.sdk.kassa.payments.api,
// JacksonBaseObjectMapperKt.getJacksonBaseObjectMapper()): one shared mapper that skips unknown fields.
@file:JvmName("JacksonBaseObjectMapperKt")

package ru.evtatia.sdk.kassa.payments.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

val jacksonBaseObjectMapper: ObjectMapper = ObjectMapper()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
