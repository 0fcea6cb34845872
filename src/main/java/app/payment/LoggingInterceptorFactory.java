package app.payment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.logging.HttpLoggingInterceptor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LoggingInterceptorFactory implements Factory {
    public final NetworkModule module;

    public LoggingInterceptorFactory(NetworkModule networkInterceptorModule) {
        this.module = networkInterceptorModule;
    }

    /**
     * Level BASIC makes OkHttp log only request and response lines, without headers or bodies,
     * through HttpLogger. Each call builds a new interceptor.
     */
    @Override
    public final Object get() {
        return (HttpLoggingInterceptor) Preconditions.checkNotNullFromProvides(
                new HttpLoggingInterceptor(new TimberHttpLogger()).setLevel(HttpLoggingInterceptor.Level.BASIC));
    }
}
