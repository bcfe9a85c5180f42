/*
 * Plays the example game's first run end to end through GameRun. The login starts with the game,
 * and the SDK's welcome screen leads to its registration form. The member that the SDK hands back
 * then reaches the game's onActivityResult.
 */
package id.co.raltatec.android.example;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

/**
 * The example game's run (README): the game starts, the SDK opens its welcome screen, a new player
 * registers, and the game prints the member that the SDK returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {
    private final GameRun mRun = new GameRun();

    @Before
    public void setUp() throws Exception {
        mRun.mPrint = true;
        // start resets the SDK's singletons, starts the platform server on the manifest's port and
        // creates the game, whose onCreate already starts the login that the test follows.
        mRun.start();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    @Test
    public void newPlayerRegistersAndTheGameGetsTheMember() {
        RaltatecWelcomeActivity welcome = mRun.next(mRun.mGame, RaltatecWelcomeActivity.class);
        mRun.click(mRun.dialog(welcome, WelcomeDialogFragment.class).getBtnMgLogin());
        mRun.click(mRun.dialog(welcome, RaltatecLoginDialogFragment.class).getBtnLoginRegistration());
        RegistrationDialogFragment reg = mRun.dialog(welcome, RegistrationDialogFragment.class);
        GameRun.type(reg, "edtRegistrationUsername", "hero1");
        GameRun.type(reg, "edtRegistrationPassword", "secret1");
        GameRun.type(reg, "edtRegistrationPasswordConf", "secret1");
        GameRun.type(reg, "edtRegistrationEmail", "hero1@example.com");
        mRun.click(reg.getBtnCompleteRegistration());
        // The registration answer comes on another thread, so waitUntil keeps idling the main
        // looper until the welcome activity finishes, failing after ten seconds.
        mRun.waitUntil(welcome::isFinishing);
        // The result goes to the game's onActivityResult, which keeps the member when the intent
        // names no game server and carries the member id extra.
        mRun.returnResult(welcome);

        System.out.println("[game] member: id " + mRun.mGame.mMember.getId() + ", " + mRun.mGame.mMember.getUsername()
                + ", " + mRun.mGame.mMember.getEmail() + ", token " + mRun.mGame.mMember.getToken());
        assertEquals("hero1", mRun.mGame.mMember.getUsername());
    }
}
