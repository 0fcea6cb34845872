/*
 * Shows a full-screen paywall dialog offering two subscriptions, with prices from Billing spliced
 * into HTML string resources. The shared dialog builder sets the window size at show time. The
 * paywall method checks a day-of-year stored in Game.pref, then builds the dialog on the UI
 * thread. It records the day only when the close button is used, which hides the paywall for the
 * rest of that day. Each show and each subscription click sends a tracking event.
 */
package com.obnevo.puzzlebook.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.Billing;
import com.obnevo.puzzlebook.Game;

import java.util.Calendar;

public class DialogHelper {

    /**
     * Builds a titleless, cancelable dialog with the given layout and window animation but does
     * not show it. The size is applied in the show listener by copying the window's current
     * attributes and overriding only width and height, so the other window settings are kept.
     */
    private static Dialog getBaseDialog(Context context, int layoutId, final int width, final int height) {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.setCancelable(true);
        final Dialog finalDialog = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(finalDialog.getWindow().getAttributes());
                lp.width = width;
                lp.height = height;
                finalDialog.getWindow().setAttributes(lp);
            }
        });
        return dialog;
    }

    public static void showBillingBuyTicketDialog(Context context, Billing billing) {
        // The default -1 never equals a day-of-year, which starts at 1, so the paywall appears
        // until the close button has stored today's value.
        if(Game.pref.getInt("paywall_show_day", -1) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        // All view work is posted to Game.Instance's UI thread, so the caller may be on any
        // thread; the day check above runs on the caller's thread.
        Game.Instance.runOnUiThread(() -> {
            Dialog dialog = getBaseDialog(context, R.layout.dialog_simple_difficulty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Game.sendTrackEvent("pbook_paywall_show","show paywall",1,"");

            dialog.findViewById(R.id.bt_close).setOnClickListener(view -> {
                SharedPreferences.Editor editor = Game.pref.edit();
                // commit writes synchronously; only this close path records the day, so a
                // subscription click alone does not hide the paywall later.
                editor.putInt("paywall_show_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                editor.commit();
                dialog.dismiss();
            });
            AppCompatButton bt_1month = (AppCompatButton)dialog.findViewById(R.id.bt_1month);
            AppCompatButton bt_3month = (AppCompatButton)dialog.findViewById(R.id.bt_3month);

            TextView textSubscribe = (TextView)dialog.findViewById(R.id.textSbscribe);
            float density = Game.r.getDisplayMetrics().density;

            // Each literal %s in the resource string is replaced by the price Billing reports for
            // that product id, and the result is parsed as HTML below.
            String price = Game.r.getString(R.string.paywall_price).replace("%s", billing.GetPrice("purchase_subscribe_200"));
            String price3 = Game.r.getString(R.string.paywall_price_3).replace("%s", billing.GetPrice("purchase_subscribe_3_month"));

            // API 24 and above take the mode flag; older versions only have the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bt_1month.setText(Html.fromHtml(price,Html.FROM_HTML_MODE_LEGACY));
                bt_3month.setText(Html.fromHtml(price3,Html.FROM_HTML_MODE_LEGACY));
            } else {

                bt_1month.setText(Html.fromHtml(price));
                bt_3month.setText(Html.fromHtml(price3));
            }

            // Each button logs its click and starts the subscription for the same product id whose
            // price it shows; this handler does not dismiss the dialog.
            bt_1month.setOnClickListener(view -> {
                Game.sendTrackEvent("pbook_paywall_click","purchase_subscribe_200",1,"");
                billing.subscribe("purchase_subscribe_200");
            });
            bt_3month.setOnClickListener(view -> {
                Game.sendTrackEvent("pbook_paywall_click","purchase_subscribe_3_month",1,"");
                billing.subscribe("purchase_subscribe_3_month");
            });


            TextView titleText = (TextView)dialog.findViewById(R.id.title);
            LinearLayout text_layout = (LinearLayout) dialog.findViewById(R.id.lyt_content);


            dialog.show();
        });

    }

}
