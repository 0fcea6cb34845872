// Stand-in for the SPay SDK's generated view binding of the "no internet" sheet (app.payment.SpayBottomSheetNoInternetBinding,
// layout spay_bottom_sheet_no_internet), as NoInternetBottomSheetFragment uses it.
package app.payment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.kassa.payments.R;

public final class SpayBottomSheetNoInternetBinding implements ViewBinding {
    @NonNull private final View rootView;
    @NonNull public final CardView spayCvNoInternetCancelButton;
    @NonNull public final CardView spayCvTryAgainButton;

    private SpayBottomSheetNoInternetBinding(@NonNull View rootView, @NonNull CardView cancelButton, @NonNull CardView tryAgainButton) {
        this.rootView = rootView;
        this.spayCvNoInternetCancelButton = cancelButton;
        this.spayCvTryAgainButton = tryAgainButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SpayBottomSheetNoInternetBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.spay_bottom_sheet_no_internet, null, false));
    }

    @NonNull
    public static SpayBottomSheetNoInternetBinding bind(@NonNull View root) {
        CardView cancelButton = root.findViewById(R.id.spay_cv_no_internet_cancel_button);
        CardView tryAgainButton = root.findViewById(R.id.spay_cv_try_again_button);
        if (cancelButton == null || tryAgainButton == null) {
            // The NPE names the layout, not the missing view, unlike generated ViewBinding code,
            // whose message is "Missing required view with ID: " plus that view's resource name.
            throw new NullPointerException("Missing required view in " + root.getResources().getResourceName(R.layout.spay_bottom_sheet_no_internet));
        }
        return new SpayBottomSheetNoInternetBinding(root, cancelButton, tryAgainButton);
    }
}
