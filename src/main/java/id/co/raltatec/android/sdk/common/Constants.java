/*
 * Gathers the SDK's shared constant values in one place: integer request codes, string keys
 * carrying the SDK package prefix, HTTP timeouts and method codes, lowercase labels for social
 * networks, items, in-game currencies and achievements, and bit flags that mark which login and
 * topup channels are on. Nothing here holds state or runs logic. Every member is a static final
 * primitive or String with a constant initializer, so Java inlines its value into any code that
 * uses it, and changing a value means recompiling that code.
 */
package id.co.raltatec.android.sdk.common;

/**
 * Declared final and given the private constructor below, so the constants are reached only as
 * Constants.X and no instance or subclass can exist.
 */
public final class Constants {


    private Constants() { }

    /**
     * A one-value enum: LoginUI is its only member, so a switch over UIType has just one case to
     * cover.
     */
    public enum UIType {
        LoginUI
    }

    /**
     * The request codes run from 0 to 23 with no gaps and no repeats. A new code needs a number
     * not already used here; otherwise two codes compare equal and cannot be told apart.
     */
    public static final int KMgNoneRequestCode								= 0;
    public static final int KMgLoginRequestCode								= 1;
    public static final int KMgAuthenticationRequestCode               		= 2;
    public static final int KMgServerSelectionRequestCode               	= 3;
    public static final int KMgSwitchAccountRequestCode                  	= 4;
    public static final int KMgVerifyGuestAccountRequestCode                = 5;
    public static final int KMgOnSwitchAccountVerifyGuestRequestCode       	= 6;
    public static final int KMgOnLogoutVerifyGuestRequestCode       		= 7;
    public static final int KMgOnLoginVerifyGuestRequestCode       			= 8;
    public static final int KMgOnTopupVerifyGuestRequestCode       			= 9;
    public static final int KMgWebViewRequestCode				  			= 10;
    public static final int KMgTopupWebViewRequestCode		  				= 11;
	public static final int KMgUserProfileWebViewRequestCode	  			= 12;
    public static final int KMgTopupRequestCode                       		= 13;
    public static final int KMgPermissionsRequestCode                   	= 14;
	public static final int KMgSupportWebViewRequestCode               		= 15;
	public static final int KMgAutomaticLoginRequestCode               		= 16;
	public static final int KMgSmartlockStoreRequestCode               		= 17;
	public static final int KMgSmartlockRetrieveRequestCode            		= 18;
    public static final int KMgUserCenterRequestCode					= 19;
    public static final int KMgRatingRequestCode						= 20;
    public static final int KMgGPGSAchievementsRequestCode              = 21;
    public static final int KMgOnCashOutVerifyGuestRequestCode          = 22;
    public static final int KMgTopupHistoryWebViewRequestCode           = 23;
    
    
    /**
     * Each string key is the prefix id.co.raltatec.android.sdk followed by a dotted suffix, and
     * every key in this class is distinct. Keys match only by exact string, so the writing and
     * reading sides should both use the constant rather than a retyped literal.
     */
    public static final String KMgFullScreenFlags                        	= "id.co.raltatec.android.sdk.login.fullscreen";
    public static final String	KMgShowGooglePaymentChannels			= "id.co.raltatec.android.sdk.paymentchannels.google.visible";
    public static final String	KMgShowOtherPaymentChannels				= "id.co.raltatec.android.sdk.paymentchannels.others.visible";
    public static final String	KMgTopUpDescription						= "id.co.raltatec.android.sdk.topup.description";
    
    
    //TOPUP modal mode
    public static final String KMgModalMode									= "id.co.raltatec.android.sdk.modalMode";
    public static final String KMgTopupSku									= "id.co.raltatec.android.sdk.topup.sku";
    public static final String KMgTopupOtherParam							= "id.co.raltatec.android.sdk.topup.otherParam";
    public static final String KMgSanitizePhoneNumber						= "id.co.raltatec.android.sdk.phone.sanitizeNumber";
    
    //TOPUP direct mode
    public static final String KMgTopupPointAmount							= "id.co.raltatec.android.sdk.topup.pointAmount";
    public static final String KMgTopupInGameValue							= "id.co.raltatec.android.sdk.topup.inGameValue";
    public static final String KMgOperatorField								= "id.co.raltatec.android.sdk.topup.operator";
    public static final String KMgTopupDenomination							= "id.co.raltatec.android.sdk.topup.denomination";
    /**
     * The stored string ends in topup.transferAmount, not a denomination suffix, so any code that
     * reads this extra by literal has to use that suffix.
     */
    public static final String KMgTransferDenomination						= "id.co.raltatec.android.sdk.topup.transferAmount";
    public static final String KMgCharLevel									= "id.co.raltatec.android.sdk.topup.characterLevel";
    public static final String KMgTransferInstruction						= "id.co.raltatec.android.sdk.topup.transferInstruction";
    public static final String KMgTransferFromAccount						= "id.co.raltatec.android.sdk.topup.fromAccount";
    public static final String KMgTransferFromBank							= "id.co.raltatec.android.sdk.topup.fromBank";
    public static final String KMgTransactionId								= "id.co.raltatec.android.sdk.topup.txnid";
    public static final String KMgVisibleView								= "id.co.raltatec.android.sdk.topup.view.visible";
    
    
    //WEBVIEW modal mode
    public static final String KMgWebviewUrl								= "id.co.raltatec.android.sdk.webview.url";
    public static final String KMgWebviewData								= "id.co.raltatec.android.sdk.webview.data";
    public static final String KMgWebviewHttpMethod							= "id.co.raltatec.android.sdk.webview.httpMethod";
    public static final String KMgWebviewEnableCache						= "id.co.raltatec.android.sdk.webview.enableCache";
    public static final String KMgWebviewReload								= "id.co.raltatec.android.sdk.webview.reload";

    public static final String KMgLoginSource								= "id.co.raltatec.android.sdk.login.source";
    public static final String KMgLoginFromPlayNow							= "id.co.raltatec.android.sdk.login.from.click.and.play";
    public static final String KMgUpdateCredentialsMode                     = "id.co.raltatec.android.sdk.registration.updateCredentialsMode";

    public static final String KMgLoginEnabledFlags                         = "id.co.raltatec.android.sdk.login.enabledflags";
    public static final String KMgPaymentChannels                         	= "id.co.raltatec.android.sdk.paymentchannels";

	public static final String KMgRequestCode								= "id.co.raltatec.android.sdk.requestCode";

    // MSS HTTP Connection
    public static final int KMgHttpConnectionTimeout						= 10 * 1000;
    public static final int KMgHttpWriteTimeout								= 3 * 1000;
    public static final int KMgHttpReadTimeout								= 5 * 1000;

    // HTTP request method for MSS request
    public static final int KHttpMethodGet									= 1;
    public static final int KHttpMethodPost									= 2;
    public static final int KHttpMethodOptions								= 3;
    public static final int KHttpMethodHead									= 4;
    public static final int KHttpMethodPut									= 5;
    public static final int KHttpMethodDelete								= 6;

    // Topup HTTP Connection
    public static final int KMgTopupHttpConnectionTimeout					= 60 * 1000;

    /**
     * Social network labels are lowercase. The value other is the same string as KItemOther,
     * KInGameCurrencyOther and KAchievementOther, so a bare value of other does not show which
     * group it came from.
     */
    public static final String KSocialFacebook			= "facebook";
    public static final String KSocialGoogle			= "google";
    public static final String KSocialInstagram			= "instagram";
    public static final String KSocialTwitter			= "twitter";
    public static final String KSocialOther				= "other";

    /**
     * Item category labels. The values rare and pet also appear below as achievement labels with
     * identical strings, so these groups overlap when compared as plain values.
     */
    public static final String KItemWeapon			= "weapon";
    public static final String KItemArmor			= "armor";
    public static final String KItemGem				= "gem";
    public static final String KItemJewel			= "jewel";
    public static final String KItemTool			= "tool";
    public static final String KItemMaterial		= "material";
    public static final String KItemConsumables		= "consumables";
    public static final String KItemConstume		= "constume";
    public static final String KItemPet				= "pet";
    public static final String KItemMountt			= "mount";
    public static final String KItemEnchantment		= "enchantment";
    public static final String KItemGiftPack		= "giftpack";
    public static final String KItemRare			= "rare";
    public static final String KItemSkill			= "skill";
    public static final String KItemOther			= "other";

    /**
     * Currency labels use snake_case for the bound variants; for example, bound_gold sits beside
     * gold.
     */
    public static final String KInGameCurrencyGold		= "gold";
    public static final String KInGameCurrencySilver	= "silver";
    public static final String KInGameCurrencyBoundGold		= "bound_gold";
    public static final String KInGameCurrencyBoundSilver	= "bound_silver";
    public static final String KInGameCurrencyVoucher		= "voucher";
    public static final String KInGameCurrencyTicket		= "ticket";
    public static final String KInGameCurrencyOther		= "other";

    public static final String	KAchievementTitle			= "title";
    public static final String	KAchievementGuild			= "guild";
    public static final String	KAchievementLeaderboard		= "leaderboard";
    public static final String	KAchievementDefeatBoss		= "boss";
    public static final String	KAchievementCompleteDungeon	= "dungeon";
    public static final String	KAchievementCompleteEvent	= "event";
    public static final String	KAchievementRareItem		= "rare";
    public static final String	KAchievementPet				= "pet";
    public static final String	KAchievementVIP				= "vip";
    public static final String	KAchievementFriends			= "friends";
    public static final String	KAchievementOther			= "other";

    public static final String	KInterstitialAdsAfterLogin	= "after_login";

    /**
     * Login flags are single bits, so they combine with | and are tested with &: Raltatec is 1,
     * Facebook is 1 << 1 = 2, GooglePlus is 4 and PlayNow is 8. Enabling Raltatec and Facebook
     * gives 3, and 3 & KEnableLoginPlayNow is 0, meaning PlayNow is off. KEnableLoginNone, which
     * is 0, sets no bit.
     */
    public static final int KEnableLoginNone				= 0x000;
    public static final int KEnableLoginRaltatec			= 0x001;
    public static final int KEnableLoginFacebook			= 0x01 << 1;
    public static final int KEnableLoginGooglePlus			= 0x01 << 2;
    public static final int KEnableLoginPlayNow				= 0x01 << 3;

    /**
     * Topup flags follow the same scheme: GoogleWallet is 1, MGWallet is 2, and both together give
     * 3. These numbers overlap the login flags, so a login mask and a topup mask must be kept in
     * separate values.
     */
    public static final int KEnableTopupNone				= 0x000;
    public static final int KEnableTopupGoogleWallet		= 0x001;
    public static final int KEnableTopupMGWallet			= 0x001 << 1;

    /**
     * These labels are matched as exact strings. Platform and PlayNow start with a capital letter
     * while the others are lowercase, so case matters when matching them.
     */
    public static final String KLoginSmartlock				= "smartlock";
    public static final String KLoginPlatform				= "Platform";
    public static final String KLoginPlayNow				= "PlayNow";
    public static final String KSPlatformDefault			= "default";
    public static final String KSPlatformWeb				= "web";
    public static final String KSPlatformNative				= "native";
}
