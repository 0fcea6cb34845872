/*
 * Gson serializer that sends a SocialAccountRequest to its concrete class's adapter, picked by its
 * provider tag, so that subclass fields such as applicationId and clientId are written.
 */
package ru.evtatia.sdk.auth.api.account.socialAccount.serializer

import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import ru.evtatia.sdk.auth.api.account.socialAccount.method.SocialAccountAppleRequest
import ru.evtatia.sdk.auth.api.account.socialAccount.method.SocialAccountRequest
import ru.evtatia.sdk.auth.api.account.socialAccount.method.SocialAccountSberRequest
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import java.lang.reflect.Type

class SocialAccountRequestSerializer : JsonSerializer<SocialAccountRequest> {

    override fun serialize(src: SocialAccountRequest, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // The when is an expression with no else branch, so it must cover every provider value.
        // The cast throws ClassCastException if an object's oauthService does not match its
        // concrete class.
        return when(src.oauthService){
            OauthServiceProvider.APPLE ->
                context.serialize(src as SocialAccountAppleRequest)
            OauthServiceProvider.SBER ->
                context.serialize(src as SocialAccountSberRequest)
        }
    }
}
