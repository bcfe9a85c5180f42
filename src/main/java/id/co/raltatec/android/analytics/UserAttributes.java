/*
 * Preference keys for stored user attributes, each prefixed "USER_ATTRIBUTES.".
 * SharedPreferenceManager iterates over every value to read, save and remove them. The nested
 * LoginSource enum lists sign-in origins with their display names.
 */
package id.co.raltatec.android.analytics;

public enum UserAttributes {
    USER_ID("USER_ATTRIBUTES.ID"),
    USER_NAME("USER_ATTRIBUTES.USER_NAME"),
    USER_EMAIL("USER_ATTRIBUTES.USER_EMAIL"),
    PRODUCT_ID("USER_ATTRIBUTES.PRODUCT_ID"),
    LOGIN_FROM("USER_ATTRIBUTES.LOGIN_FROM"),
    LEVEL("USER_ATTRIBUTES.LEVEL"),
    GENDER("USER_ATTRIBUTES.GENDER"),
    AGE("USER_ATTRIBUTES.AGE"),
    GAME_SERVER("USER_ATTRIBUTES.GAME_SERVER");

    private final String mValue;

    UserAttributes(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }

    public enum LoginSource {
        FACEBOOK("Facebook"),
        GOOGLE("Google"),
        PLATFORM("Platform"),
        PLAYNOW("PlayNow"),
        ANONYMOUS("Anonymous"),
        UNKNOWN("Unknown");

        private final String mValue;
        LoginSource(String value) { mValue = value; }

        @Override
        public String toString() {
            return mValue;
        }

        public static LoginSource fromString(String text) {
            if (text != null) {
                for (LoginSource b : LoginSource.values()) {
                    // Unlike the TEvent and TEventParam lookups, this one is case-sensitive and
                    // never returns null. Only "Facebook" yields FACEBOOK, while "facebook" or
                    // null yields UNKNOWN.
                    if (text.compareTo(b.toString()) == 0) {
                        return b;
                    }
                }
                return UNKNOWN;
            }
            return UNKNOWN;
        }
    }
}
