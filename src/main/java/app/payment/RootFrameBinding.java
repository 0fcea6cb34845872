/*
 * View binding around one FrameLayout; it adds no child references, and getRoot hands back the
 * frame given to the constructor.
 */
package app.payment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RootFrameBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootLayout;

    public RootFrameBinding(@NonNull FrameLayout rootView) {
        this.rootLayout = rootView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
