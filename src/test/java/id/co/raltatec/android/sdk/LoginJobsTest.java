package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.example.GameRun;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.AccountListDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ForgotPasswordDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;
import id.co.raltatec.android.social.gplus.NGpUtils;

/** The login jobs, each as the example game starts it: the welcome screen and the ways in that it offers. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Package-private like tracked(), which AccountJobsTest uses as well.
     */
    final GameRun mRun = new GameRun();

    @Before
    public void setUp() throws Exception {
        mRun.start();
        // Cleared so tracked() holds only this test's events.
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    /**
     * Each call takes the next activity started from the game.
     */
    RaltatecWelcomeActivity welcome() {
        return mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
    }

    /**
     * The login dialog is reached through the welcome dialog's platform button.
     */
    RaltatecLoginDialogFragment loginDialog(RaltatecWelcomeActivity aWelcome) {
        mRun.click(mRun.dialog(aWelcome, WelcomeDialogFragment.class).getBtnMgLogin());
        return mRun.dialog(aWelcome, RaltatecLoginDialogFragment.class);
    }

    /**
     * Types all four fields, replacing the last values, then submits, so each call is one attempt.
     */
    void fill(RegistrationDialogFragment aDialog, String aUsername, String aPassword, String aPasswordConf, String aEmail) {
        GameRun.type(aDialog, "edtRegistrationUsername", aUsername);
        GameRun.type(aDialog, "edtRegistrationPassword", aPassword);
        GameRun.type(aDialog, "edtRegistrationPasswordConf", aPasswordConf);
        GameRun.type(aDialog, "edtRegistrationEmail", aEmail);
        mRun.click(aDialog.getBtnCompleteRegistration());
    }

    /**
     * A fresh login for the chosen Facebook user, returning the member the Facebook button gives.
     */
    SMember facebookLogin(String aUser) {
        FacebookSdk.setUser(aUser);
        mRun.sdk().login();
        RaltatecWelcomeActivity welcome = welcome();
        mRun.click(mRun.dialog(welcome, WelcomeDialogFragment.class).getBtnFbLogin());
        return mRun.member(welcome);
    }

    static List<String> tracked() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : AppsFlyerLib.getInstance().getTrackedEvents()) names.add(e.getKey());
        return names;
    }

    @Test
    public void welcomeScreenOffersTheMethodsTheFlagsEnable() {
        WelcomeDialogFragment offer = mRun.dialog(welcome(), WelcomeDialogFragment.class);
        // By default the platform, Facebook and Play Now buttons show, Google does not.
        assertEquals(List.of(true, true, false, true), List.of(offer.getBtnMgLogin().isShown(),
                offer.getBtnFbLogin().isShown(), offer.getBtnGpLogin().isShown(), offer.getBtnPlayNow().isShown()));

        // Flags 1 | 4 = 5 show only the platform and Google buttons.
        mRun.sdk().login(1 | 4);
        offer = mRun.dialog(welcome(), WelcomeDialogFragment.class);
        assertEquals(List.of(true, false, true, false), List.of(offer.getBtnMgLogin().isShown(),
                offer.getBtnFbLogin().isShown(), offer.getBtnGpLogin().isShown(), offer.getBtnPlayNow().isShown()));

        List<Constants.UIType> ready = new ArrayList<>();
        // fullScreenLogin reports LoginUI once the welcome dialog is up.
        mRun.sdk().fullScreenLogin(ready::add);
        mRun.dialog(welcome(), WelcomeDialogFragment.class);
        assertEquals(List.of(Constants.UIType.LoginUI), ready);
    }

    @Test
    public void automaticLoginPlaysNowAtFirstThenResumesTheSavedMember() {
        // The welcome screen already open is closed unused, so the next one is the one
        // automaticLogin opens.
        welcome().finish();
        // With no saved member this plays now; with true the saved guest is resumed.
        mRun.sdk().automaticLogin(false, null);
        SMember guest = mRun.member(welcome());
        assertTrue(guest.getIsTemporaryGuest());
        assertEquals("PlayNow", guest.getLoginSource());

        mRun.sdk().automaticLogin(true, null);
        SMember again = mRun.member(welcome());
        assertEquals(guest.getUsername(), again.getUsername());
    }

    @Test
    public void platformLoginTellsOfAnEmptyFieldAndAWrongPassword() {
        mRun.register("hero1");
        mRun.sdk().login();
        RaltatecWelcomeActivity welcome = welcome();
        RaltatecLoginDialogFragment login = loginDialog(welcome);
        // The username comes filled with the last registered member.
        assertEquals("hero1", login.getUsername());
        // An empty password is told as a blank field before any check of the password itself.
        mRun.click(login.getBtnLogin());
        assertEquals(welcome.getString(SdkUtils.msgBlankUsernamePassword), mRun.answer(welcome));
        GameRun.type(login, "edtPassword", "wrong1");
        mRun.click(login.getBtnLogin());
        assertEquals(welcome.getString(SdkUtils.msgWrongUsernameOrPassword), mRun.answer(welcome));

        GameRun.type(login, "edtPassword", "secret1");
        mRun.click(login.getBtnLogin());
        SMember member = mRun.member(welcome);
        assertEquals("hero1", member.getUsername());
        assertEquals("Platform", member.getLoginSource());
    }

    @Test
    public void aTypedPasswordStaysWhenThePlayerComesBackToItsField() {
        mRun.register("hero6");
        mRun.sdk().login();
        RaltatecWelcomeActivity welcome = welcome();
        RaltatecLoginDialogFragment login = loginDialog(welcome);
        View password = GameRun.find(login.getView(), "edtPassword");
        // The password is typed while focused, then focus leaves and comes back; the text must
        // still be there for the login.
        assertTrue(password.requestFocus());
        GameRun.type(login, "edtPassword", "secret1");
        assertTrue(GameRun.find(login.getView(), "edtUsername").requestFocus());
        assertTrue(password.requestFocus());
        assertEquals("secret1", login.getPassword());
        mRun.click(login.getBtnLogin());
        assertEquals("hero6", mRun.member(welcome).getUsername());
    }

    @Test
    public void registrationChecksItsFieldsThenRegisters() {
        RaltatecWelcomeActivity welcome = welcome();
        mRun.click(loginDialog(welcome).getBtnLoginRegistration());
        RegistrationDialogFragment reg = mRun.dialog(welcome, RegistrationDialogFragment.class);
        // One field is wrong per attempt, and each answer names that field's rule; "he" is too
        // short, a 21-character password too long.
        fill(reg, "hero2", "secret1", "secret1", "");
        assertEquals(welcome.getString(SdkUtils.lblAllFieldsRequired), mRun.answer(welcome));
        fill(reg, "hero2", "secret1", "secret1", "hero2.example.com");
        assertEquals(welcome.getString(SdkUtils.lblEmailIsNotValid), mRun.answer(welcome));
        fill(reg, "hero2", "secret1", "secret2", "hero2@example.com");
        assertEquals(welcome.getString(SdkUtils.lblPasswordDoNotMatch), mRun.answer(welcome));
        fill(reg, "he", "secret1", "secret1", "hero2@example.com");
        assertEquals(welcome.getString(SdkUtils.lblUsernameOrPasswordTooShort), mRun.answer(welcome));
        fill(reg, "hero2", "secret1secret1secret1", "secret1secret1secret1", "hero2@example.com");
        assertEquals(welcome.getString(SdkUtils.lblUsernameOrPasswordTooLong), mRun.answer(welcome));

        // Cleared so only the successful registration's event is expected.
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
        fill(reg, "hero2", "secret1", "secret1", "hero2@example.com");
        assertEquals("hero2", mRun.member(welcome).getUsername());
        assertEquals(List.of("af_complete_registration"), tracked());
    }

    @Test
    public void aTakenUsernameIsToldAndNoRegistrationIsTracked() {
        mRun.register("hero2");
        mRun.sdk().login();
        RaltatecWelcomeActivity welcome = welcome();
        mRun.click(loginDialog(welcome).getBtnLoginRegistration());
        // Cleared after the dialog opens, so a refused registration must track nothing.
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
        fill(mRun.dialog(welcome, RegistrationDialogFragment.class), "hero2", "secret1", "secret1", "other@example.com");
        assertEquals(welcome.getString(SdkUtils.lblUsernameAlreadyExist), mRun.answer(welcome));
        assertEquals(List.of(), tracked());
    }

    @Test
    public void playNowLogsInAGuest() {
        RaltatecWelcomeActivity welcome = welcome();
        mRun.click(mRun.dialog(welcome, WelcomeDialogFragment.class).getBtnPlayNow());
        SMember guest = mRun.member(welcome);
        assertTrue(guest.getIsTemporaryGuest());
        assertEquals("PlayNow", guest.getLoginSource());
        assertTrue(mRun.sdk().isGuestAccount());
    }

    @Test
    public void facebookAndGoogleLoginsReturnTheirMembers() {
        FacebookSdk.setUser("100004711");
        RaltatecWelcomeActivity welcome = welcome();
        mRun.click(mRun.dialog(welcome, WelcomeDialogFragment.class).getBtnFbLogin());
        SMember fb = mRun.member(welcome);
        assertEquals("facebook", fb.getLoginSource());
        // another Facebook user logs in, then the first again: each comes back as their own member
        assertNotEquals(fb.getId(), facebookLogin("fb-bima-3344").getId());
        assertEquals(fb.getId(), facebookLogin("100004711").getId());

        if (NGpUtils.isLoggedIn()) NGpUtils.logout(mRun.mGame); // an earlier run's Google session
        // A Google account on the device for the Google button to log in with.
        shadowOf(android.accounts.AccountManager.get(mRun.mGame)).addAccount(new Account("player@example.com", "com.google"));
        mRun.sdk().login(4);
        welcome = welcome();
        mRun.click(mRun.dialog(welcome, WelcomeDialogFragment.class).getBtnGpLogin());
        SMember gp = mRun.member(welcome);
        assertEquals("google", gp.getLoginSource());
        assertNotEquals(fb.getUsername(), gp.getUsername());
        // After a social login, loginToServer tracks ms_social_network_login.
        mRun.sdk().loginToServer(101);
        assertTrue(tracked().contains("ms_social_network_login"));
    }

    @Test
    public void forgotPasswordAsksASecretQuestionAndResets() {
        mRun.register("hero3");
        mRun.sdk().login();
        RaltatecWelcomeActivity welcome = welcome();
        mRun.click(loginDialog(welcome).getTxtForgotPassword());
        ForgotPasswordDialogFragment forgot = mRun.dialog(welcome, ForgotPasswordDialogFragment.class);
        GameRun.type(forgot, "edtForgotPasswordEmail", "hero3@example.com");
        mRun.click(forgot.getSubmitButton());
        // The secret question shows only after the email is submitted; this account's question id
        // is "1".
        mRun.waitUntil(() -> forgot.getView().findViewById(R.id.llSecretQuestion).isShown());
        assertEquals("1", forgot.getSecretQuestionId());

        GameRun.type(forgot, "edtSecretQuestionAnswer", "somebody");
        mRun.click(forgot.getSubmitButton());
        assertEquals("The answer is not right", mRun.answer(welcome));
        GameRun.type(forgot, "edtSecretQuestionAnswer", "hero3");
        mRun.click(forgot.getSubmitButton());
        // The right answer resets the password, so the old password is refused afterwards.
        assertEquals(welcome.getString(SdkUtils.lblSuccessfulResetPassword), mRun.answer(welcome));
        RaltatecLoginDialogFragment login = mRun.dialog(welcome, RaltatecLoginDialogFragment.class);
        GameRun.type(login, "edtPassword", "secret1");
        mRun.click(login.getBtnLogin());
        assertEquals(welcome.getString(SdkUtils.msgWrongUsernameOrPassword), mRun.answer(welcome));

        // the saved account's token is no longer good either
        mRun.click(login.getBtnAccountList());
        GridView grid = mRun.dialog(welcome, AccountListDialogFragment.class).getView().findViewById(R.id.gvAccountList);
        // The saved account's old token is told as a changed password, and the login dialog comes
        // back with the username filled.
        mRun.click(grid.getAdapter().getView(0, null, grid));
        assertEquals(welcome.getString(SdkUtils.msgPasswordChanged), mRun.answer(welcome));
        assertEquals("hero3", mRun.dialog(welcome, RaltatecLoginDialogFragment.class).getUsername());
    }

    @Test
    public void aResetAnswersNoErrorAndAFailedPictureDownloadNoFailure() {
        mRun.register("hero6");
        List<String> heard = new ArrayList<>();
        // A proxy records every listener call as method name and first argument, so an unexpected
        // second callback shows up in heard.
        AccountManager accounts = AccountManager.getInstance(mRun.mGame, (AccountManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {AccountManagerListener.class},
                (aProxy, aMethod, aArgs) -> heard.add(aMethod.getName() + " " + aArgs[0])));
        accounts.doResetPassword("hero6@example.com", "1", "hero6");
        mRun.waitUntil(() -> !heard.isEmpty());
        accounts.OnComplete(10, 404, null); // a login's picture download, answered with an error status
        // Only the reset's answer is heard; the failed download adds nothing.
        assertEquals(List.of("onResetSuccess KErrNone"), heard);
    }

    @Test
    public void logoDownloadsAnswerTheWelcomeScreenOnce() {
        List<TError> heard = new ArrayList<>();
        // Each OnComplete stands for one download's answer, by request id 0 and 1.
        InitializationManager init = new InitializationManager(mRun.mGame, (aError, aId) -> heard.add(aError));
        init.OnComplete(0, 404, "Not found".getBytes()); // no logo kept yet
        init.OnComplete(1, 404, "Not found".getBytes());
        byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);
        // Each manager answers once for both downloads: KErrNotFound when both fail with none
        // kept, KErrNone when both arrive.
        for (int run = 0; run < 2; run++) { // the second run finds the first run's logos kept
            init = new InitializationManager(mRun.mGame, (aError, aId) -> heard.add(aError));
            init.OnComplete(0, 200, png);
            init.OnComplete(1, 200, png);
        }
        assertEquals(List.of(TError.KErrNotFound, TError.KErrNone, TError.KErrNone), heard);
    }

    @Test
    public void aLoginResultBuiltFromFieldsCarriesTheWalletBalance() {
        SMember member = RaltatecAndroidSdk.IntentToMember(MgSdkIntentFactory.GetLoginResultIntent(
                7, "hero7", "Hero", "token7", false, "hero7@example.com", true, 250, null));
        // Building and reading the intent must keep the balance of 250 and the guest flag.
        assertEquals(250, member.getWalletBalance());
        assertTrue(member.getIsTemporaryGuest());
    }

    @Test
    public void aSavedAccountIsChosenAndAnotherRemoved() {
        // Each registration followed by login() leaves a saved account, so two are listed.
        mRun.register("hero4");
        mRun.sdk().login();
        mRun.register("hero5");
        mRun.sdk().login();
        RaltatecWelcomeActivity welcome = welcome();
        mRun.click(loginDialog(welcome).getBtnAccountList());
        AccountListDialogFragment list = mRun.dialog(welcome, AccountListDialogFragment.class);
        GridView grid = list.getView().findViewById(R.id.gvAccountList);
        ListAdapter accounts = grid.getAdapter();
        assertEquals(2, accounts.getCount());

        View hero5 = accounts.getView(0, null, grid); // newest first
        assertEquals("hero5", ((TextView) hero5.findViewById(R.id.txtAccountUsername)).getText().toString());
        // Removal asks for confirmation first; after OK the list holds one account.
        mRun.click(hero5.findViewById(R.id.btnRemoveAccount));
        ConfirmDialogFragment confirm = mRun.dialog(welcome, ConfirmDialogFragment.class);
        mRun.click(confirm.getView().findViewById(R.id.btnOk));
        assertEquals(1, accounts.getCount());

        mRun.click(accounts.getView(0, null, grid));
        SMember member = mRun.member(welcome);
        assertEquals("hero4", member.getUsername());
        mRun.sdk().login();
        welcome = welcome();
        mRun.click(loginDialog(welcome).getBtnAccountList());
        // The removal is kept: the next login lists only one account.
        assertEquals(1, ((GridView) mRun.dialog(welcome, AccountListDialogFragment.class).getView()
                .findViewById(R.id.gvAccountList)).getAdapter().getCount());
    }

    @Test
    public void anAccountFileThatCannotBeReadIsNotOverwritten() throws Exception {
        mRun.register("hero12");
        // The account file lives in external storage under the platform's name followed by _SDK.
        File file = new File(Environment.getExternalStorageDirectory(),
                ManifestData.getPlatform(mRun.mGame).getName() + "_SDK/shared_acc.json");
        byte[] cut = Arrays.copyOf(Files.readAllBytes(file.toPath()), 20); // a write cut short
        Files.write(file.toPath(), cut);
        mRun.sdk().login();
        mRun.register("hero13");
        // The cut file must stay byte for byte as it was, not be replaced by a new account list.
        assertEquals(new String(cut), new String(Files.readAllBytes(file.toPath())));
    }
}
