// Stand-in for RuStore billing's extension functions (RuStoreBillingClientExtKt): whether RuStore payments can be used, which needs the RuStore app on the device.
package ru.rustore.sdk.billingclient.utils.pub;

import android.content.Context;
import android.content.pm.PackageManager;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.Task;

public final class RuStoreBillingClientExtKt {
    private RuStoreBillingClientExtKt() {
    }

    public static Task<FeatureAvailabilityResult> checkPurchasesAvailability(RuStoreBillingClient.Companion companion, Context context) {
        try {
            context.getPackageManager().getPackageInfo("ru.vk.store", 0);
            return Task.forResult(FeatureAvailabilityResult.Available.INSTANCE);
        } catch (PackageManager.NameNotFoundException e) {
            return Task.forResult(new FeatureAvailabilityResult.Unavailable(new RuStoreNotInstalledException()));
        }
    }
}
