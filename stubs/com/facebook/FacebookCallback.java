// Stand-in for the Facebook SDK's FacebookCallback (facebook-core): how a Facebook login ends.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT aResult);

    void onCancel();

    void onError(FacebookException aError);
}
