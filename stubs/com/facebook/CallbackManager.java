// Stand-in for the Facebook SDK's CallbackManager (facebook-core): routes the activity results of Facebook's screens
// to the SDK. The stand-in login answers without a screen, so no activity result is Facebook's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int aRequestCode, int aResultCode, Intent aData);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
                    // Always false, unlike the SDK, which returns true for its own request codes.
                    return false;
                }
            };
        }
    }
}
