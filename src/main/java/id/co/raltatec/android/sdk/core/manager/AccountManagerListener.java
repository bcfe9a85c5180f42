/*
 * Callback contract for account operations: a success that carries the member, a failed Facebook
 * binding, a general failure, the secret questions fetched for an email, and a completed reset.
 */
package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;

public interface AccountManagerListener {
    public void onSuccess(TError aErr, String aMessage, SMember aMember);
    public void onBindFacebookFailed(TError aErr, String aMessage);
    public void onFailed(TError aErr, String aMessage);
    public void onGetSecretQuestion(TError aErr, String aEmail, ArrayList<SSecretQuestion> aSecretQuestions);
    public void onResetSuccess(TError aErr, String aMessage);
}
