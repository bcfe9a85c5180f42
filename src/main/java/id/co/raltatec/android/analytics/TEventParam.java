/*
 * Enumerates event parameter keys, each with an "ms_"-prefixed wire name returned by toString.
 * fromString performs the reverse lookup.
 */
package id.co.raltatec.android.analytics;

public enum TEventParam {
    KUnknown("ms_unknown"),
    KId("ms_id"),
    KType("ms_type"),
    KItemName("ms_item_name"),
    KDescription("ms_description"),
    KNumItems("ms_num_items"),
    /**
     * The wire name is "ms_max_items", not "ms_num_max_items".
     */
    KNumMaxItems("ms_max_items"),
    KPrice("ms_price"),
    KCurrency("ms_currency"),
    KLevel("ms_level"),
    KMaxRating("ms_max_rating"),
    KPaymentInfoAvailable("ms_payment_info_available"),
    KRegistrationMethod("ms_registration_method"),
    KSearchString("ms_search_string"),
    KSuccess("ms_success"),
    KMedium("ms_medium"),
    KCategory("ms_category"),
    KPosition("ms_position"),
    KChannel("ms_channel"),
    KUserId("ms_user_id"),
    KUserName("ms_user_name"),
    KEmail("ms_email"),
    KEvent("ms_event"),
    KPage("ms_page"),
    KTab("ms_tab"),
    KValue("ms_value"),
    KLabel("ms_label"),
    KLocation("ms_location"),
    KMultiIds("ms_multi_ids"),
    KServerId("ms_server_id"),
    KProductId("ms_product_id"),
    KReason("ms_reason"),
    KDatetime("ms_datetime"),
    KDuration("ms_duration");


    /** Private variable for enum string value */
    private final String mValue;

    TEventParam(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }

    public static TEventParam fromString(String text) {
        if (text != null) {
            for (TEventParam e : TEventParam.values()) {
                // Matching ignores case, so "MS_PRICE" gives KPrice. Unmatched or null text gives
                // null rather than KUnknown.
                if (text.compareToIgnoreCase(e.toString()) == 0) {
                    return e;
                }
            }
            return null;
        }
        return null;
    }
}
