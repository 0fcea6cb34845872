/*
 * Produces an OkHttp Interceptor by calling createInterceptor on the held NetworkModule instance
 * with a value from configProvider.
 */
package app.payment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.Interceptor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterceptorFactory implements Factory {
    public final NetworkModule module;

    public final DynatraceUtilFactory configProvider;

    public InterceptorFactory(NetworkModule networkInterceptorModule,
            DynatraceUtilFactory configFactory) {
        this.module = networkInterceptorModule;
        this.configProvider = configFactory;
    }

    @Override
    public final Object get() {
        // The result of configProvider is cast to NotFoundStatus before the call, and a null
        // interceptor from the module raises NullPointerException through
        // checkNotNullFromProvides.
        return (Interceptor) Preconditions.checkNotNullFromProvides(
                module.createInterceptor((NotFoundStatus) configProvider.get()));
    }
}
