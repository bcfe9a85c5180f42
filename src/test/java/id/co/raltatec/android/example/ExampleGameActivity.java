package id.co.raltatec.android.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * The example game: the game's part of embedding the SDK and no more. It gets the SDK, starts a login,
 * hands every activity result to the SDK and keeps the member or the game server that comes back.
 */
public class ExampleGameActivity extends Activity {
    private static final String KTag = "ExampleGame";

    public SMember mMember;
    public SGameServer mServer;

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        RaltatecAndroidSdk.getInstance(this).login();
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Every result goes to the SDK before the result code is checked, so the SDK also sees
        // cancelled or failed results.
        RaltatecAndroidSdk.getInstance(this).onActivityResult(aRequestCode, aResultCode, aData);
        if (aResultCode != RESULT_OK) {
            return;
        }
        // A server result is tried first; only a result that is not a server and carries a member
        // id is read as a member.
        SGameServer server = RaltatecAndroidSdk.IntentToServer(aData);
        if (server != null) {
            mServer = server;
            NLog.d(KTag, "server chosen: " + server.getName());
        } else if (aData != null && aData.hasExtra(MgSdkIntentFactory.KMgMemberId)) {
            mMember = RaltatecAndroidSdk.IntentToMember(aData);
            NLog.d(KTag, "member logged in: " + mMember.getUsername());
        }
    }
}
