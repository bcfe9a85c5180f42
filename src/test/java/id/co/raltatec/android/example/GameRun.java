package id.co.raltatec.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.function.BooleanSupplier;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;
import stub.platform.PlatformServer;

/**
 * Runs the example game under Robolectric as a player would: the platform server stand-in on the address
 * that the game's manifest gives, the game started, the SDK's screens built from the intents it starts,
 * dialogs found, clicks made and results handed back to the game.
 */
public class GameRun {
    public final PlatformServer mServer = new PlatformServer();
    public ExampleGameActivity mGame;
    /** Whether what the SDK shows is printed, as the example's run does. */
    public boolean mPrint;

    // the SDK's singletons, which outlive a test's application in Robolectric's class loader
    private static final String[] KSingletons = {"id.co.raltatec.android.sdk.RaltatecAndroidSdk",
            "id.co.raltatec.android.sdk.core.manager.AccountManager",
            "id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager",
            "id.co.raltatec.android.sdk.core.manager.SharedSettingsManager",
            "id.co.raltatec.android.sdk.core.manager.CashOutManager",
            "id.co.raltatec.android.sdk.core.manager.SmartlockManager",
            "id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory",
            "id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor",
            "id.co.raltatec.android.payment.google.GoogleWalletPaymentExecutor",
            "id.co.raltatec.android.social.facebook.JFbSharedPreferencesManager",
            "id.co.raltatec.android.analytics.SharedPreferenceManager",
            "id.co.raltatec.android.analytics.facebook.FacebookConfig",
            "id.co.raltatec.android.analytics.appsflyer.AppsFlyerConfig",
            "id.co.raltatec.android.analytics.google.GAnalyticsConfig",
            "id.co.raltatec.android.analytics.moengage.MoEAnalyticsConfig",
            "id.co.raltatec.android.analytics.unified.UnifiedConfig"};

    /** Forgets the singletons that an earlier test left. */
    public static void resetSingletons() throws Exception {
        // Class.forName throws for a name that is not on the classpath, so every listed class must
        // be present for any test to start.
        for (String name : KSingletons) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Only a static field typed exactly as its own class, the held instance, is
                // cleared; fields of other types keep their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Starts the stand-in and the game; the game starts a login at once. */
    public GameRun start() throws Exception {
        // Runs first, so the SDK built below is bound to this test's application and not to a
        // previous test's.
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the SDK's storage permission checks pass.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // a device has an Android id; Robolectric's has none until it is set
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        mServer.start(new URL(ManifestReader.getString(app, "id.co.raltatec.android.sdk.API_ADDRESS")).getPort());
        // setup() runs create, start and resume, so the login from onCreate has already started
        // the welcome activity when this returns.
        mGame = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        return this;
    }

    public void stop() {
        mServer.stop();
    }

    /** The SDK activity that the given activity started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity aFrom, Class<T> aType) {
        // Starts made for a result come first; a plain start is the fallback.
        ShadowActivity.IntentForResult started = shadowOf(aFrom).getNextStartedActivityForResult();
        Intent intent = started != null ? started.intent : shadowOf(aFrom).getNextStartedActivity();
        // The intent must name its component; an implicit intent would fail here with a
        // NullPointerException.
        if (intent == null || !aType.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + aType.getSimpleName() + ", but " + intent);
        }
        return Robolectric.buildActivity(aType, intent).setup().get();
    }

    /** Hands the result that an SDK activity finished with back to the game, as Android does. */
    public void returnResult(Activity aSdkActivity) {
        returnResult(aSdkActivity, mGame);
    }

    /** Hands the result that an SDK activity finished with back to the activity that started it. */
    public void returnResult(Activity aSdkActivity, Activity aStarter) {
        // The original intent lets Robolectric match the pending request and its request code.
        shadowOf(aStarter).receiveResult(aSdkActivity.getIntent(), shadowOf(aSdkActivity).getResultCode(),
                shadowOf(aSdkActivity).getResultIntent());
        // Idling lets whatever the starter posts while handling the result run before the caller
        // checks it.
        idle();
    }

    /** The dialog of that type that the activity shows, once it shows. */
    public <T extends DialogFragment> T dialog(Activity aActivity, Class<T> aType) {
        // A one-slot array because the lambda can only capture effectively final locals; when
        // several match, the last one found wins.
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment f : aActivity.getFragmentManager().getFragments()) {
                // Dialogs being dismissed are skipped, so a screen of the same type that is
                // closing is not taken for the new one.
                if (aType.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        if (mPrint) System.out.println("[SDK shows] " + aType.getSimpleName() + ": " + texts(((Fragment) found[0]).getView()));
        return aType.cast(found[0]);
    }

    /** Types into the text field that the SDK looks up by that name. */
    public static void type(android.app.Fragment aDialog, String aIdName, String aText) {
        ((android.widget.TextView) aDialog.getView().findViewById(
                id.co.raltatec.android.sdk.common.ViewUtil.getId(aIdName))).setText(aText);
    }

    /** The texts of the views that show, in layout order. */
    public static String texts(View aView) {
        StringBuilder out = new StringBuilder();
        // Hidden views and empty texts are left out; a welcome screen prints e.g. "[Login] [Play
        // now] ".
        if (aView != null && aView.isShown()) {
            if (aView instanceof android.widget.TextView) {
                CharSequence text = ((android.widget.TextView) aView).getText();
                if (text.length() > 0) out.append('[').append(text).append("] ");
            } else if (aView instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) aView;
                for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    public void click(View aView) {
        aView.performClick();
        idle();
    }

    /** Runs the main looper until the condition holds; the platform answers on okhttp's threads. */
    public void waitUntil(BooleanSupplier aCondition) {
        // A 10 s limit; each round idles first, because the network replies only post to the main
        // looper and need it run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // Checked after idling and before the deadline, so a condition met in the last round
            // still passes.
            if (aCondition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the steps of a player's runs

    /** The SDK as the game gets it. */
    public RaltatecAndroidSdk sdk() {
        return RaltatecAndroidSdk.getInstance(mGame);
    }

    /** The member that the finished SDK activity hands to the game. */
    public SMember member(Activity aSdkActivity) {
        // If the result carries no member, the member from an earlier run is what comes back.
        waitUntil(aSdkActivity::isFinishing);
        returnResult(aSdkActivity);
        return mGame.mMember;
    }

    /** The message of the status dialog shown, which is then closed with its OK. */
    public String answer(Activity aActivity) {
        View status = dialog(aActivity, StatusDialogFragment.class).getView();
        String text = ((android.widget.TextView) status.findViewById(R.id.txtLabel)).getText().toString();
        click(status.findViewById(R.id.btnOk));
        return text;
    }

    /** A new player registers (password "secret1") on the welcome screen of the pending login. */
    public SMember register(String aUsername) {
        RaltatecWelcomeActivity welcome = next(mGame, RaltatecWelcomeActivity.class);
        click(dialog(welcome, WelcomeDialogFragment.class).getBtnMgLogin());
        click(dialog(welcome, RaltatecLoginDialogFragment.class).getBtnLoginRegistration());
        completeRegistration(welcome, aUsername);
        return member(welcome);
    }

    /** Fills in and sends the registration form that the welcome screen shows, until the screen finishes. */
    public void completeRegistration(Activity aWelcome, String aUsername) {
        RegistrationDialogFragment reg = dialog(aWelcome, RegistrationDialogFragment.class);
        type(reg, "edtRegistrationUsername", aUsername);
        type(reg, "edtRegistrationPassword", "secret1");
        type(reg, "edtRegistrationPasswordConf", "secret1");
        type(reg, "edtRegistrationEmail", aUsername + "@example.com");
        click(reg.getBtnCompleteRegistration());
        waitUntil(aWelcome::isFinishing);
    }

    /** A guest plays at once ("Play now") under the device's id; the game gets the temporary member. */
    public SMember playNow() {
        RaltatecWelcomeActivity welcome = next(mGame, RaltatecWelcomeActivity.class);
        click(dialog(welcome, WelcomeDialogFragment.class).getBtnPlayNow());
        return member(welcome);
    }

    /** The game starts a login again and the player logs in with name and password. */
    public SMember logIn(String aName) {
        // The login started by onCreate is used up by register or playNow, so a second login must
        // be started here.
        sdk().login();
        RaltatecWelcomeActivity welcome = next(mGame, RaltatecWelcomeActivity.class);
        click(dialog(welcome, WelcomeDialogFragment.class).getBtnMgLogin());
        RaltatecLoginDialogFragment login = dialog(welcome, RaltatecLoginDialogFragment.class);
        type(login, "edtUsername", aName);
        type(login, "edtPassword", "secret1");
        click(login.getBtnLogin());
        return member(welcome);
    }

    /** The view that the SDK looks up by that name. */
    public static View find(View aRoot, String aIdName) {
        return aRoot.findViewById(id.co.raltatec.android.sdk.common.ViewUtil.getId(aIdName));
    }
}
