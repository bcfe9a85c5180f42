/*
 * Checks the SDK's dialog fragments and the SdkUtils helpers that show, replace and hide them on
 * Robolectric activities. Each test shows a dialog through SdkUtils or the fragment's showDialog,
 * then show() flushes the fragment transactions and the main looper, looks the fragment up by tag,
 * asserts that its dialog is showing and returns its view for text and click checks. Some tests
 * drive an ActivityController through pause, stop, state saving and destruction to see how a
 * dialog behaves in a stopped activity or after a restore. The last test checks how
 * validateResponse turns a status and a body into an error message.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import id.co.raltatec.android.example.GameRun;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;
import id.co.raltatec.android.sdk.resources.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own activity
     * and fragment manager.
     */
    private final Activity mActivity = Robolectric.setupActivity(Activity.class);

    private View show(String aTag) {
        return show(mActivity, aTag);
    }

    private static View show(Activity aActivity, String aTag) {
        FragmentManager fm = aActivity.getFragmentManager();
        // Showing a dialog only queues a transaction; executing it now and idling the main looper
        // lets the dialog actually show before the lookup.
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the tag belongs to a BaseDialogFragment; if no fragment has the tag,
        // the next line fails with a NullPointerException.
        BaseDialogFragment dialog = (BaseDialogFragment) fm.findFragmentByTag(aTag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    private static String text(View aView, int aId) {
        // Casting to TextView also covers buttons, since Button extends TextView, which lets the
        // button labels below be read the same way.
        return ((TextView) aView.findViewById(aId)).getText().toString();
    }

    @Test
    public void statusDialogShowsTheMessageAndItsOkButtonClosesTheActivity() {
        // With the last argument true, the OK button must finish the activity, as asserted at the
        // end of this test.
        SdkUtils.showStatusDialog(mActivity, "Top-up done", true);
        View view = show("StatusDialogFragment");

        assertEquals("Top-up done", text(view, R.id.txtLabel));
        Button ok = view.findViewById(R.id.btnOk);
        assertEquals("OK", ok.getText().toString());

        ok.performClick();
        // The click's follow-up work is posted, so the looper is idled before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void confirmDialogShowsTheMessageAndHandsEachButtonToTheListener() {
        final StringBuilder clicks = new StringBuilder();
        // The message comes from the SDK's logout confirmation string, which is expected to read
        // "Log out?".
        ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance(mActivity.getString(SdkUtils.msgLogoutConfirm));
        confirm.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
            @Override
            public void onOK() {
                clicks.append("ok");
            }

            @Override
            public void onCancel() {
                clicks.append("cancel");
            }
        });
        confirm.showDialog(mActivity.getFragmentManager());
        View view = show("ConfirmDialogFragment");

        assertEquals("Log out?", text(view, R.id.txtLabel));
        assertEquals("OK", text(view, R.id.btnOk));
        assertEquals("Cancel", text(view, R.id.btnCancel));

        view.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", clicks.toString());
        // Either a dialog that is gone or one that is no longer showing counts as dismissed.
        assertFalse(confirm.getDialog() != null && confirm.getDialog().isShowing());
        // Unlike the status dialog's OK button, cancelling a confirmation leaves the activity
        // running.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void loadingDialogIsReplacedOnlyWhenInterruptingAndHides() {
        SdkUtils.showConnectingToPlatformDialog(mActivity, false);
        assertEquals("Connecting to Studio Alpha…", text(show(LoadingDialogFragment.KTag), R.id.txtLabel));

        // A loading dialog is already shown, so passing false keeps its text; the call with true
        // interrupts it and replaces the text with "Waiting".
        SdkUtils.showLoadingDialog(mActivity, "Waiting", false);
        assertEquals("Connecting to Studio Alpha…", text(show(LoadingDialogFragment.KTag), R.id.txtLabel));
        SdkUtils.showLoadingDialog(mActivity, "Waiting", true);
        assertEquals("Waiting", text(show(LoadingDialogFragment.KTag), R.id.txtLabel));

        SdkUtils.hideLoadingDialog(mActivity);
        // Hiding only queues the removal, so the transaction is executed before the tag lookup can
        // return null.
        mActivity.getFragmentManager().executePendingTransactions();
        assertNull(mActivity.getFragmentManager().findFragmentByTag(LoadingDialogFragment.KTag));
    }

    @Test
    public void theSharedLoadingDialogIsAskedForAgainWhileItShowsInAStoppedActivity() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        StaticLoadingDialogFragment.getInstance("Loading").showDialog(screen.get().getFragmentManager());
        assertEquals("Loading", text(show(screen.get(), StaticLoadingDialogFragment.KTag), R.id.txtLabel));
        // After stop and saveInstanceState, the dialog's activity has saved its state, so a new
        // request cannot be shown there.
        screen.pause().stop().saveInstanceState(new Bundle());
        // Both getInstance forms must return the one shared instance, even when new text is
        // passed.
        assertSame(StaticLoadingDialogFragment.getInstance(), StaticLoadingDialogFragment.getInstance("Still loading"));
    }

    @Test
    public void forgotPasswordRefreshedWithoutQuestionsHidesThemAndAnswersNone() {
        // Starts with no email and no questions; refreshView fills them in afterwards.
        ForgotPasswordDialogFragment forgot = ForgotPasswordDialogFragment.newInstance(null, null);
        forgot.showDialog(mActivity.getFragmentManager());
        View view = show(ForgotPasswordDialogFragment.KTag);
        // One question with id "1" is given, and it becomes the selected question.
        forgot.refreshView("hero@example.com", new ArrayList<>(List.of(new SSecretQuestion("1", "First pet?"))));
        assertEquals("1", forgot.getSecretQuestionId());

        // A null question list hides the question section and clears both the selected id and the
        // answer, while the email still updates.
        forgot.refreshView("other@example.com", null);
        assertFalse(view.findViewById(R.id.llSecretQuestion).isShown());
        assertEquals("other@example.com", forgot.getEmail());
        assertNull(forgot.getSecretQuestionId());
        assertNull(forgot.getSecretQuestionAnswer());
    }

    @Test
    public void aPurchaseSuccessDialogRestoredAfterTheProcessEndedKeepsItsLayout() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        TopupDialogFragment.newInstance(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess,
                new STopUpDenomination("500 Gold", 65000, "IDR"), null).showDialog(screen.get().getFragmentManager());
        show(screen.get(), TopupDialogFragment.KTag);
        Bundle saved = new Bundle();
        // The saved Bundle holds the fragment state after the activity is destroyed; the new
        // activity below restores from it.
        screen.pause().stop().saveInstanceState(saved).destroy();

        View view = show(Robolectric.buildActivity(Activity.class).setup(saved).get(), TopupDialogFragment.KTag);
        // GameRun.texts puts each text in brackets, so the restored dialog must still show the
        // title, the denomination name twice and the close button.
        assertEquals("[Purchase successful] [500 Gold] [500 Gold] [Close] ", GameRun.texts(view));
    }

    @Test
    public void validateResponseNamesFailedConnectionsErrorStatusesAndEmptyAnswers() {
        // Status 0 with no body is a connection problem, and 500 is a server error even when the
        // body is JSON. A 200 with an empty body still yields a message, while a 200 whose error
        // is 0 yields null, meaning no error.
        assertEquals(mActivity.getString(SdkUtils.lblConnectionProblem), SdkUtils.validateResponse(mActivity, 0, null));
        assertEquals(mActivity.getString(SdkUtils.msgErrorServer), SdkUtils.validateResponse(mActivity, 500, "{}".getBytes()));
        assertNotNull(SdkUtils.validateResponse(mActivity, 200, new byte[0]));
        assertNull(SdkUtils.validateResponse(mActivity, 200, "{\"error\":0}".getBytes()));
    }
}
