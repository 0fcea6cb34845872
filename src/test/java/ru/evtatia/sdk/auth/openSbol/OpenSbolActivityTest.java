/*
 * Robolectric tests for OpenSbolActivity's confirmation step. start() builds the launch intent
 * (Sber link with client_id=1, return URL, question text), sets the activity up and drains the
 * main looper so the dialog fragment exists. Each test clicks one dialog button, drains the looper
 * again, then checks the started intent, the skip-dialog preference and whether the activity
 * finishes.
 */
package ru.evtatia.sdk.auth.openSbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.evtatia.sdk.auth.Config;
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters;
import ru.evtatia.sdk.auth.openSbol.prefs.OpenSbolPrefsImpl;

/** The Sber hand-off screen: it asks first, then opens the Sber app, or finishes when the user declines. */
@RunWith(RobolectricTestRunner.class)
public class OpenSbolActivityTest {

    /**
     * dialogOf looks the fragment up by this exact tag; if the activity uses another tag the
     * lookup gives null and assertNotNull fails.
     */
    private static final String DIALOG_TAG = "ru.evtatia.sdk.auth.ui.AlertDialog";

    private ActivityController<OpenSbolActivity> start() {
        Intent intent = OpenSbolActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), new Config(),
                new SberOauthCodeParameters(Uri.parse("sber-test://oauth?client_id=1")), "app-test://return", "Sign in?");
        ActivityController<OpenSbolActivity> controller = Robolectric.buildActivity(OpenSbolActivity.class, intent).setup();
        // Runs posted main-looper work, such as an asynchronous fragment commit, so the dialog can
        // be found as soon as start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private AlertDialog dialogOf(OpenSbolActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        assertNotNull("the screen asks before opening Sber", fragment);
        // requireDialog throws if the fragment holds no dialog; the cast expects an AppCompat
        // AlertDialog.
        return (AlertDialog) fragment.requireDialog();
    }

    @Test
    public void positiveAnswerOpensSberWithTheReturnUrlAndSkipsTheQuestionNextTime() {
        OpenSbolActivity activity = start().get();
        dialogOf(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click handler run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The started link must keep client_id=1 from the given Sber link and add the return URL
        // as redirect_uri.
        assertEquals("app-test://return", opened.getData().getQueryParameter("redirect_uri"));
        assertEquals("1", opened.getData().getQueryParameter("client_id"));
        assertTrue(OpenSbolPrefsImpl.getOpenSbolPrefs(activity).getShouldSkipDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void negativeAnswerFinishesWithoutOpeningSber() {
        OpenSbolActivity activity = start().get();
        dialogOf(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Robolectric returns null here when no activity was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(OpenSbolPrefsImpl.getOpenSbolPrefs(activity).getShouldSkipDialog());
    }
}
