/*
 * Runs the cash-out job through openCashOut as the example game calls it, with server 102 set
 * first. For a registered member the CashOutDialogFragment opens. There the phone number is
 * checked, operators come from the platform, and a submit ends in onCashOutFinished. A guest is
 * sent to verification first: leaving reports KErrCancel, and verifying leads back to the cash-out
 * dialog. Other tests feed operator lists parsed from JSON into refreshView and read the texts
 * shown. One checks that a dialog restored from saved state closes when cancelled.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.example.ExampleGameActivity;
import id.co.raltatec.android.example.GameRun;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.CashOutManager;
import id.co.raltatec.android.sdk.core.model.SOperator;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.OperatorListResponse;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.CashOutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;

/**
 * The cash-out job, from RaltatecAndroidSdk.openCashOut(activity, listener) as the example game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutJobsTest {
    private final GameRun mRun = new GameRun();
    /**
     * Each onCashOutFinished error in order; onCashOutOperatorSubmit does nothing here.
     */
    private final List<TError> mFinished = new ArrayList<>();
    private final CashOutManager.CashOutListener mListener = new CashOutManager.CashOutListener() {
        @Override
        public void onCashOutFinished(TError aError, String aMessage) {
            mFinished.add(aError);
        }

        @Override
        public void onCashOutOperatorSubmit(String aDialingCode, String aPhoneNumber, String aTransactionId,
                String aNominalSku, long aServerId, String aCustName) {
        }
    };

    @Before
    public void setUp() throws Exception {
        mRun.start();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    @Test
    public void thePhoneNumberIsCheckedThenTheOperatorsAndTheCashOutComeFromThePlatform() {
        mRun.register("hero1");
        RaltatecAndroidSdk sdk = mRun.sdk();
        sdk.setServerInfo(102);
        sdk.openCashOut(mRun.mGame, mListener);
        CashOutDialogFragment cashOut = mRun.dialog(mRun.mGame, CashOutDialogFragment.class);
        // The country code spinner offers two entries; +62 and +86 are the ones seen in these
        // tests.
        assertEquals(2, ((Spinner) cashOut.getView().findViewById(ViewUtil.getId("spinnerCountryCode"))).getCount());
        // Too short a number ("12") is refused, and the game shows a prompt to enter the phone
        // number.
        GameRun.type(cashOut, "edtEnterPhoneNumber", "12");
        mRun.click(cashOut.getSubmitButton());
        assertTrue(mRun.answer(mRun.mGame).contains("Please enter your phone number."));

        GameRun.type(cashOut, "edtEnterPhoneNumber", "81234567");
        mRun.click(cashOut.getSubmitButton());
        // Operators arrive from the platform asynchronously, so the test waits until one is
        // chosen.
        mRun.waitUntil(() -> cashOut.getOperator() != null);
        // texts joins each view's text in brackets: country code, number, operator, nominal, then
        // the button.
        assertEquals("[+62] [81234567] [Telkomsel] [Rp 10.000] [Submit] ", GameRun.texts(cashOut.getView()));
        // With an operator chosen, the same submit button now completes the cash-out.
        mRun.click(cashOut.getSubmitButton());
        mRun.waitUntil(() -> !mFinished.isEmpty());
        assertEquals(List.of(TError.KErrNone), mFinished);
        assertTrue(mRun.answer(mRun.mGame).contains("Thank you for your top-up!"));
    }

    @Test
    public void aGuestIsAskedToVerifyAndTheGameHandsTheAnswerOn() {
        mRun.playNow();
        RaltatecAndroidSdk sdk = mRun.sdk();
        sdk.setServerInfo(102);
        sdk.openCashOut(mRun.mGame, mListener);
        RaltatecWelcomeActivity left = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
        mRun.dialog(left, VerifyDialogFragment.class);
        // Closing the welcome activity unverified and returning its result to the game reports
        // KErrCancel to the listener.
        left.finish();
        mRun.returnResult(left);
        assertEquals(List.of(TError.KErrCancel), mFinished);

        sdk.openCashOut(mRun.mGame, mListener);
        RaltatecWelcomeActivity verify = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
        mRun.click(mRun.dialog(verify, VerifyDialogFragment.class).getView()
                .findViewById(ViewUtil.getId("btnVerifyEmailAndPassword")));
        // After verifying as hero2, returning the result to the game opens the cash-out dialog
        // there.
        mRun.completeRegistration(verify, "hero2");
        mRun.returnResult(verify);
        mRun.dialog(mRun.mGame, CashOutDialogFragment.class);
    }

    /** The operators as the platform's answer for a phone number lists them. */
    private static List<SOperator> operators(String aJson) {
        // Wraps the array in an object with error 0 so the parser reads it as an
        // OperatorListResponse.
        return MgSdkResponseParser.ToResponse(("{\"error\":0,\"operators\":" + aJson + "}").getBytes(),
                OperatorListResponse.class).getOperatorList();
    }

    private static Spinner spinner(CashOutDialogFragment aCashOut, String aIdName) {
        return (Spinner) GameRun.find(aCashOut.getView(), aIdName);
    }

    @Test
    public void noOperatorsShowNoneAndAnOperatorWithoutAmountsOffersNone() {
        mRun.register("hero1");
        mRun.sdk().setServerInfo(102);
        mRun.sdk().openCashOut(mRun.mGame, mListener);
        CashOutDialogFragment cashOut = mRun.dialog(mRun.mGame, CashOutDialogFragment.class);
        // An empty list leaves no operator: only the country code and Submit show.
        cashOut.refreshView(operators("[]"));
        assertNull(cashOut.getOperator());
        assertEquals("[+62] [Submit] ", GameRun.texts(cashOut.getView()));

        // Two operators; the second has an empty nominal list.
        cashOut.refreshView(operators("[{\"name\":\"Telkomsel\",\"nominals\":[{\"sku\":\"tsel_10k\",\"label\":\"Rp 10.000\"}]},"
                + "{\"name\":\"Indosat\",\"nominals\":[]}]"));
        // Idling lets spinner selection callbacks run before texts and choices are read.
        GameRun.idle();
        assertEquals("[+62] [Telkomsel] [Rp 10.000] [Submit] ", GameRun.texts(cashOut.getView()));
        // Choosing the operator without nominals gives that operator with a null nominal.
        spinner(cashOut, "spinnerOperatorChoice").setSelection(1);
        GameRun.idle();
        assertEquals("Indosat", cashOut.getOperator().toString());
        assertNull(cashOut.getNominal());

        // another country drops the operators, while the operator spinner still reports a choice
        spinner(cashOut, "spinnerCountryCode").setSelection(1);
        // Even with the operator spinner set to 0 after the country change, getOperator stays null
        // and no operator shows.
        spinner(cashOut, "spinnerOperatorChoice").setSelection(0);
        GameRun.idle();
        assertNull(cashOut.getOperator());
        assertEquals("[+86] [Submit] ", GameRun.texts(cashOut.getView()));
    }

    @Test
    public void aCashOutRestoredByTheSystemClosesWithBack() {
        mRun.register("hero1");
        mRun.sdk().setServerInfo(102);
        ActivityController<ExampleGameActivity> ended = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        mRun.sdk().openCashOut(ended.get(), mListener);
        mRun.dialog(ended.get(), CashOutDialogFragment.class);
        Bundle saved = new Bundle();
        ended.pause().stop().saveInstanceState(saved); // the system ends the process behind the game
        // setup(saved) rebuilds the activity from the saved Bundle, so the cash-out dialog comes
        // back on the new activity.
        ExampleGameActivity restored = Robolectric.buildActivity(ExampleGameActivity.class).setup(saved).get();
        CashOutDialogFragment cashOut = mRun.dialog(restored, CashOutDialogFragment.class);
        // Cancelling the dialog, as back does, must remove it; after idling it is being removed or
        // no longer added.
        cashOut.getDialog().cancel();
        GameRun.idle();
        assertTrue(cashOut.isRemoving() || !cashOut.isAdded());
    }
}
