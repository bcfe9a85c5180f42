/*
 * Builds result Intents: one carries a signed-in member's details and the other a selected game
 * server, each value stored as an extra under the key strings declared here. A receiver reads the
 * values back with these same keys, so both sides must share the constants.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Intent;

import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

public class MgSdkIntentFactory {

    //<editor-fold desc="Static Properties">

    public static final String KMgMemberId          	= "id.co.raltatec.android.sdk.member.id";
    public static final String KMgMemberUsername    	= "id.co.raltatec.android.sdk.member.username";
    public static final String KMgMemberFullname    	= "id.co.raltatec.android.sdk.member.fullname";
    public static final String KMgMemberMgToken     	= "id.co.raltatec.android.sdk.member.mg_token";
    public static final String KMgMemberVip         	= "id.co.raltatec.android.sdk.member.vip";
    public static final String KMgMemberEmail       	= "id.co.raltatec.android.sdk.member.email";
    public static final String KMgMemberLoginSource 	= "id.co.raltatec.android.sdk.member.login_source";
    public static final String KMgMemberTemporaryGuest 	= "id.co.raltatec.android.sdk.member.temporary_guest";
    public static final String KMgMemberImageUrl    	= "id.co.raltatec.android.sdk.member.image_url";
    public static final String KMgWalletBalance    		= "id.co.raltatec.android.sdk.wallet.balance";
    public static final String KMgServerSelected   	 	= "id.co.raltatec.android.sdk.server.selected";
    //</editor-fold>


    //<editor-fold desc="Constructors">

    private MgSdkIntentFactory() { }
    //</editor-fold>


    //<editor-fold desc="Static Methods">

    public static Intent GetLoginResultIntent(   long aId,
                                                    String aUsername,
                                                    String aFullname,
                                                    String aMgToken,
                                                    boolean aVip,
                                                    String aEmail,
                                                    boolean aIsTemporaryGuest,
                                                    int aWalletBalance,
                                                    String aImageUrl ) {
        // Each putExtra returns the same Intent, so the chain fills one object. This overload sets
        // no KMgMemberLoginSource extra, unlike the SMember overload, so a reader of this Intent
        // finds that key absent.
        return new Intent()
                .putExtra( KMgMemberId, aId )
                .putExtra( KMgMemberUsername, aUsername )
                .putExtra( KMgMemberFullname, aFullname )
                .putExtra( KMgMemberMgToken, aMgToken )
                .putExtra( KMgMemberVip, aVip )
                .putExtra( KMgMemberEmail, aEmail )
                .putExtra( KMgMemberTemporaryGuest, aIsTemporaryGuest )
                .putExtra( KMgWalletBalance, aWalletBalance )
                .putExtra( KMgMemberImageUrl, aImageUrl );
    }

    /**
     * Copies each field from the member's getters and also adds the login source. member must not
     * be null, since the first getter call would throw NullPointerException.
     */
    public static Intent GetLoginResultIntent(SMember member) {

        return new Intent()

                .putExtra( KMgMemberId, member.getId() )
                .putExtra( KMgMemberUsername, member.getUsername() )
                .putExtra( KMgMemberFullname, member.getFullname() )
                .putExtra( KMgMemberMgToken, member.getToken() )
                .putExtra( KMgMemberVip, member.getIsVip() )
                .putExtra( KMgMemberEmail, member.getEmail() )
                .putExtra( KMgMemberTemporaryGuest, member.getIsTemporaryGuest() )
                .putExtra( KMgMemberLoginSource, member.getLoginSource() )
                .putExtra( KMgWalletBalance, member.getWalletBalance() )
                .putExtra( KMgMemberImageUrl, member.getImageUrl() );
    }

    public static Intent GetServerSelectionResultIntent(SGameServer aServer )
    {
        // Sets only KMgServerSelected, storing the whole server object under that one key.
        return new Intent()

                .putExtra( KMgServerSelected, aServer );
    }
    //</editor-fold>
}
