/*
 * Supplies the ApiFailures binding for the graph. The factory itself keeps no instance; the single
 * shared mapper comes from CardRepository wrapping it in DoubleCheck.
 */
package ru.evtatia.sdk.kassa.payments.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import ru.evtatia.sdk.kassa.payments.api.JacksonBaseObjectMapperKt;
import ru.evtatia.sdk.kassa.payments.api.failures.ApiFailures;
import ru.evtatia.sdk.kassa.payments.api.failures.ApiFailuresMapper;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class ApiFailuresFactory implements Factory<ApiFailures> {
  public final ServicesModule module;

  public ApiFailuresFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public ApiFailures get() {
    // Each call builds a new ApiFailuresMapper over the object mapper returned by
    // getJacksonBaseObjectMapper. The not-null check cannot fail on a freshly constructed object.
    return Preconditions.checkNotNullFromProvides(new ApiFailuresMapper(JacksonBaseObjectMapperKt.getJacksonBaseObjectMapper()));
  }
}
