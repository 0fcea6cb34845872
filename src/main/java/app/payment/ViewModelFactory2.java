/*
 * Wraps a class-keyed map of view-model providers and, on each get(), builds a new
 * ViewModelFactory over the map. SdkComponent creates one per view-model type and wraps each in
 * DoubleCheck, so each builds only once.
 */
package app.payment;

import androidx.lifecycle.ViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.MapProviderFactory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Map;

import javax.inject.Provider;

@ScopeMetadata("spay.sdk.di.scopes.PaymentScope")
@QualifierMetadata
@DaggerGenerated
public final class ViewModelFactory2<T> implements Factory {
    public final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;

    public ViewModelFactory2(MapProviderFactory viewModelMapProvider) {
        this.viewModelMapProvider = viewModelMapProvider;
    }

    @Override
    public final Object get() {
        // The map is requested here rather than in the constructor, so it is read only when a
        // factory is actually needed.
        return new ViewModelFactory(this.viewModelMapProvider.get());
    }
}
