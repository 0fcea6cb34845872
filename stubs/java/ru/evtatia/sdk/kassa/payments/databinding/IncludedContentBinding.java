// Stand-in for the kassa SDK's generated IncludedContentBinding (ru.evtatia.sdk.kassa.payments.databinding):
// the view binding of a layout included in the checkout content.
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IncludedContentBinding implements ViewBinding {

    @NonNull
    public final View rootView;

    public IncludedContentBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
