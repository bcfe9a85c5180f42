/*
 * Enumerates event kinds, each carrying an "ms_"-prefixed wire name. toString returns that wire
 * name instead of the constant name, and fromString maps a wire name back to its constant.
 */
package id.co.raltatec.android.analytics;

public enum TEvent {
    KCustom("ms_custom"),
    KActivateApp("ms_activate_app"),
    KDeactivateApp("ms_deactivate_app"),
    KCompleteRegistration("ms_complete_registration"),
    KSocialLogin("ms_social_network_login"),
    KUpdate("ms_update"),
    KAddPaymentInfo("ms_add_payment_info"),
    KAddToCart("ms_add_to_cart"),
    KAddToWishList("ms_add_to_wish_list"),
    KInitPaymentCheckout("ms_init_payment_checkout"),
    KCompletePayment("ms_complete_payment"),
    KPurchase("ms_purchase"),
    KConsumeCredits("ms_consume_credits"),
    KCompleteTutorial("ms_complete_tutorial"),
    KRate("ms_rate"),
    KLike("ms_like"),
    KDislike("ms_dislike"),
    KView("ms_view"),
    KShare("ms_share"),
    KSearch("ms_search"),
    KUnlockAchievement("ms_unlock_achievement"),
    /**
     * The wire name here is "ms_use", not "ms_use_item", so callers and lookups must use that
     * exact string.
     */
    KUseItem("ms_use"),
    KAchieveLevel("ms_achieve_level"),
    KRewarded("ms_rewarded"),
    KCharacterCreation("ms_character_creation"),
    KInvite("ms_invite"),
    KLogin("ms_login"),
    KLogout("ms_logout"),
    KBook("ms_book"),
    KEngage("ms_engage"),
    KReengage("ms_re_engage"),
    KDisplay("ms_display"),
    KNavigate("ms_navigate"),
    KSelect("ms_select"),
    KActivityStart("ms_activity_start"),
    KActivityEnd("ms_activity_end"),
    KClick("ms_click"),
    KActivityResume("ms_activity_resume"),
    KActivityPause("ms_activity_pause"),
    KMissionStart("ms_mission_start"),
    KMissionComplete("ms_mission_complete"),
    KFirstPurchase("ms_first_purchase");


    /** Private variable for enum string value */
    private final String mEventName;

    /**
     * Constructor
     * @param eventName event name string
     */
    TEvent(String eventName) {
        mEventName = eventName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return mEventName;
    }

    public static TEvent fromString(String text) {
        if (text != null) {
            for (TEvent e : TEvent.values()) {
                // Matching ignores case and compares against the wire name, not the constant name.
                // For example, "MS_PURCHASE" gives KPurchase, but "KPurchase" gives null.
                if (text.compareToIgnoreCase(e.toString()) == 0) {
                    return e;
                }
            }
            // Text that matches no wire name gives null, just as null input does, so callers must
            // check for null.
            return null;
        }
        return null;
    }
}
