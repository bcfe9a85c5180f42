package id.co.raltatec.android.sdk.common;

public class SupportedPlatforms {
    /**
     * Created eagerly at class load and never replaced; it exists only to own the
     * mSupportedPlatforms array.
     */
    private static final SupportedPlatforms mInstance = new SupportedPlatforms();

    public enum PlatformType {

        /**
         * The numbers 0 to 4 also serve as positions in mSupportedPlatforms. Changing one, or
         * reordering the array, makes getPlatform return another platform's profile.
         */
        PLATFORM_RALTATEC( 0 ),
        PLATFORM_OMOGAMES( 1 ),
        PLATFORM_OMOPLAY( 2 ),
        PLATFORM_MOCHIGAMES( 3 ),
        PLATFORM_CASINO(4);

        private final int mIndex;

        PlatformType(int index) {
            mIndex = index;
        }

        public int value() {
            return mIndex;
        }

        /**
         * Maps null and every number outside 0 to 4 to PLATFORM_RALTATEC. For example,
         * fromValue(9) and fromValue(null) both give PLATFORM_RALTATEC, whose value 0 selects the
         * first table entry.
         */
        public static PlatformType fromValue(Integer value) {
            PlatformType platform;

            if ( value == null ) {
                platform = PLATFORM_RALTATEC;
            } else {
                switch ( value ) {
                    case 0:
                        platform = PLATFORM_RALTATEC;
                        break;
                    case 1:
                        platform = PLATFORM_OMOGAMES;
                        break;
                    case 2:
                        platform = PLATFORM_OMOPLAY;
                        break;
                    case 3:
                        platform = PLATFORM_MOCHIGAMES;
                        break;
                    case 4:
                        platform = PLATFORM_CASINO;
                        break;
                    default:
                        platform = PLATFORM_RALTATEC;
                        break;
                }
            }

            return platform;
        }
    }

    private Platform[] mSupportedPlatforms = {
            new Platform(   "Studio Alpha",
                            "raltatec",
                            "studio-alpha.example", "http://api.studio-alpha-id.example/v1",
                            "http://studio-alpha-id.example/v1/billing/product/other",
                            "MG",
                            "alpha_cs", "cs@studio-alpha.example", "+62 21 55501000",
                            "http://studio-alpha-id.example/images/alpha-small.png",
                            "http://studio-alpha-id.example/images/alpha-footer.png",
                            "Copyright© 2016 Studio Alpha"),

            new Platform(   "Studio Beta",
                            "omogames",
                            "studio-beta.example", "http://api.studio-alpha-id.example/v1",
                            "http://studio-beta.example/v1/billing/product/other",
                            "OG",
                            "cs_beta", "cs@studio-beta.example", "+62 21 55501000",
                            "http://studio-beta.example/images/logo-beta.png",
                            "http://studio-beta.example/images/logo-beta-small.png",
                            "Copyright© 2016 Studio Beta"),

            new Platform(   "Studio Gamma",
                            "omoplay",
                            "studio-gamma.example", "http://api.studio-alpha-id.example/v1",
                            "http://studio-gamma.example/v1/billing/product/other",
                            "OG",
                            "cs_gamma", "cs@studio-gamma.example", "+62 21 55501000",
                            "http://studio-gamma.example/images/logo-gamma.png",
                            "http://studio-gamma.example/images/logo-gamma-small.png",
                            "Copyright© 2016 Studio Gamma"),

            new Platform(   "Studio Delta",
                            "mochi",
                            "studio-delta.example", "http://api.studio-alpha-id.example/v1",
                            "http://studio-delta.example/v1/billing/product/other",
                            "MC",
                            "cs_delta", "cs@studio-delta.example", "+62 21 55501000",
                            "http://studio-beta.example/images/logo-beta.png",
                            "http://studio-beta.example/images/logo-beta-small.png",
                            "Copyright© 2016 Studio Delta"),

            new Platform(   "Studio Epsilon",
                            "capsaroyale",
                            "studio-epsilon.example", "http://api.studio-alpha-id.example/v1",
                            "http://studio-beta.example/v1/billing/product/other",
                            "CR",
                            "cs_epsilon", "cs@studio-epsilon.example", "+62 21 55501009",
                            "http://studio-beta.example/images/logo-casino.png",
                            "http://studio-beta.example/images/logo-casino-small.png",
                            "Copyright© 2016 Studio Epsilon")
    };

    /**
     * Private, so mInstance is the only instance.
     */
    private SupportedPlatforms() {}

    /**
     * platform must not be null, or value() throws NullPointerException. Any enum constant is in
     * range, because values 0 to 4 match the five entries.
     */
    public static Platform getPlatform(PlatformType platform) {
        return mInstance.mSupportedPlatforms[platform.value()];
    }

    /**
     * Holds one profile's values; the fields are set only in the constructor and read through
     * getters.
     */
    public static class Platform {

        private String mName;
        private String mKey;
        private String mDomainName;
        private String mApiAddress;
        private String mTopupPageUrl;
        private String mAccountPrefix;
        private String mSupportChatId;
        private String mSupportEmailAddress;
        private String mSupportPhoneNumber;
        private String mLogoUrl;
        private String mLogoSmallUrl;
        private String mCopyright;

        /**
         * All twelve parameters are Strings, so two swapped arguments still compile and land in
         * the wrong fields. The call order must match the parameter list exactly.
         */
        public Platform(String name, String key, String domainName, String apiAddress, String topupPageUrl, String accountPrefix, String supportChatId, String supportEmailAddress, String supportPhoneNumber, String aLogoUrl, String aLogoSmallUrl, String aCopyright) {
            mName = name;
            mKey = key;
            mDomainName = domainName;
            mApiAddress = apiAddress;
            mTopupPageUrl = topupPageUrl;
            mAccountPrefix = accountPrefix;
            mSupportChatId = supportChatId;
            mSupportEmailAddress = supportEmailAddress;
            mSupportPhoneNumber = supportPhoneNumber;
            mLogoUrl = aLogoUrl;
            mLogoSmallUrl = aLogoSmallUrl;
            mCopyright = aCopyright;
        }

        public String getName() {
            return mName;
        }

        public String getKey() {
            return mKey;
        }

        public String getDomainName() {
            return mDomainName;
        }

        public String getApiAddress() {
            return mApiAddress;
        }

        public String getTopupPageUrl() {
            return mTopupPageUrl;
        }

        public String getAccountPrefix() {
            return mAccountPrefix;
        }

        public String getSupportChatId() {
            return mSupportChatId;
        }

        public String getSupportEmailAddress() {
            return mSupportEmailAddress;
        }

        public String getSupportPhoneNumber() {
            return mSupportPhoneNumber;
        }

        public String getLogoUrl() {
            return mLogoUrl;
        }

        public String getLogoSmallUrl() {
            return mLogoSmallUrl;
        }

        public String getCopyright() {
            return mCopyright;
        }
    }
}
