/*
 * Drives account sign-in for the SDK: platform login, token login, Facebook and Google login,
 * guest PlayNow login, registration, credential update, password reset and Facebook binding. Each
 * of these leads to an OkHttp request built by MgSdkOkHttp3RequestFactory, whose callback carries
 * a task index. Every callback funnels into OnComplete, which validates the reply and uses that
 * index to pick a handler. The handler parses the reply, saves the member and token through
 * SharedPreferencesManager and SharedSettingsManager, and reports to the single current
 * AccountManagerListener. mLoginSource and mEmail carry state from a request to its handler, so a
 * second request of the same kind started before the first returns overwrites them.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory.MOkHttpListener;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;
import id.co.raltatec.android.sdk.core.net.response.ResetPasswordResponse;
import id.co.raltatec.android.sdk.core.net.response.SecretQuestionResponse;
import id.co.raltatec.android.social.facebook.IFbSessionObserver;
import id.co.raltatec.android.social.facebook.NFbUtils;
import id.co.raltatec.android.social.gplus.IGpObserver;
import id.co.raltatec.android.social.gplus.NGpUtils;

import java.security.SecureRandom;
import java.util.ArrayList;

import okhttp3.Call;

public class AccountManager {

	/**
	 * Task indices tag each request's callback so OnComplete can pick the handler. The four
	 * authenticate indices share handleLoginRequest. The two registration indices and the update
	 * index share handleRegisterCredentialRequest, which still branches on the exact index.
	 */
	private static final int KHttpTaskIndexAuthenticateFBLogin = 0;
	private static final int KHttpTaskIndexAuthenticateGPlusLogin = 1;
	private static final int KHttpTaskIndexAuthenticateMGLogin = 2;
	private static final int KHttpTaskIndexAuthenticatePlayNow = 3;
	private static final int KHttpTaskIndexRegisterPlayNowLogin = 4;
	private static final int KHttpTaskIndexMGRegistration = 5;
	private static final int KHttpTaskIndexUpdateCredentials = 6;
	private static final int KHttpTaskIndexResetPassword = 7;
	private static final int KHttpTaskIndexGetSecretQuestion = 8;
	private static final int KHttpTaskIndexBindFacebookAccount = 9;
	private static final int KHttpTaskIndexDownloadProfilePicture = 10;
	private static final int KHttpTaskIndexBindFbAccountKit = 11;
	private static final int KHttpTaskIndexAuthenticateAccountKitLogin = 12;

	private static final String KTag = "AccountManager";
	
	/**
	 * Replaced with the caller's context on every getInstance call. Several methods cast it to
	 * Activity, so passing a non-Activity context throws ClassCastException on those paths.
	 */
	private Context mContext;
	private SMember mMember;
	/**
	 * Set only by doResetPassword and read back when the secret questions arrive, so the listener
	 * learns which email the questions belong to.
	 */
	private String mEmail;
	/**
	 * Label of the login flow in progress, set before the request starts and read when its reply
	 * is handled. handleLoginRequest stores it on the member and the shared account, then clears
	 * it to an empty string after a successful login.
	 */
	private String mLoginSource;
	
	// save data to sharedpreferences
	private SharedPreferencesManager mPrefsManager;
	private SharedSettingsManager mSharedSettingsMgr;
	
	
	private static AccountManager mInstance;
	
	/**
	 * Only the listener from the most recent getInstance call receives results, even for requests
	 * that earlier callers started.
	 */
	private AccountManagerListener mListener;
	
	/**
	 * Every queued request except the profile-picture download is kept here so cancelAllTask can
	 * reach it. Entries are not removed when a call completes; the list is emptied only by
	 * cancelAllTask.
	 */
	private ArrayList<Call> mCallList;
	
	/**
	 * Lazily creates the single instance from the application context, so the preference managers
	 * are bound to the application. mContext and mListener are then overwritten with the caller's
	 * values on every call. Not synchronized.
	 */
	public static AccountManager getInstance(Context aContext, AccountManagerListener aListener) {
		if (mInstance == null) {
			mInstance = new AccountManager(aContext.getApplicationContext());
		}
		mInstance.mContext = aContext;		
		mInstance.mListener = aListener;
		return mInstance;
	}

	/**
	 * Builds the preference managers and an empty call list; mContext and mListener stay null
	 * until getInstance assigns them.
	 */
	private AccountManager(Context aContext) {
		mPrefsManager = SharedPreferencesManager.getInstance(aContext);
		mSharedSettingsMgr = SharedSettingsManager.getInstance(aContext);
		mCallList = new ArrayList<Call>();
	}
		
	/**
	 * Exchanges a Facebook access token for a platform session; the reply reaches
	 * handleLoginRequest with mLoginSource already set to facebook.
	 */
	private void authenticateRaltatecFromFbToken(String aFbToken) {
		mLoginSource = "facebook";
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getFbAuthenticationRequestPckg(aFbToken, 
				new MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						OnComplete(KHttpTaskIndexAuthenticateFBLogin, aStatusCode, aResponse);
					}
		}));
	}
	
	/**
	 * Exchanges a Google token for a platform session; the reply reaches handleLoginRequest with
	 * mLoginSource set to google.
	 */
	private void authenticateRaltatecFromGpToken(String aGpToken) {
		mLoginSource = "google";
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getGpAuthenticationRequestPckg(aGpToken, 
				new MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						OnComplete(KHttpTaskIndexAuthenticateGPlusLogin, aStatusCode, aResponse);
					}
		}));
	}

	/**
	 * Shared registration path that lets the caller choose the task index. That index later
	 * decides whether the new member is marked as a temporary guest. It leaves mLoginSource to the
	 * caller.
	 */
	private void register(final int aHttpTask, String aUsername, String aPassword, String aEmail)
	{
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getRegistrationRequestPckg(aUsername, aPassword, aEmail, 
				new MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						OnComplete(aHttpTask, aStatusCode, aResponse);
						
					}
		}));
	}
	
	/**
	 * Registers a user-chosen account. On success the handler saves it as a new, non-temporary
	 * member with source Platform and fires the registration event.
	 */
	public void doPlatformRegistration(String aUsername, String aPassword, String aEmail) {
		
		mLoginSource = "Platform";
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getRegistrationRequestPckg(aUsername, aPassword, aEmail, 
				new MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						OnComplete(KHttpTaskIndexMGRegistration, aStatusCode, aResponse);
						
					}
		}));
	}
	
	/**
	 * Re-authenticates an existing guest by its stored token. Because mLoginSource is PlayNow, the
	 * login handler restores the guest flag from the shared account or from preferences.
	 */
	public void doAuthenticatePlayNowToken(String aToken) {
		
		mLoginSource ="PlayNow";
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getMgTokenAuthenticationRequestPckg(aToken, 
				new MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						OnComplete(KHttpTaskIndexAuthenticatePlayNow, aStatusCode, aResponse);
						
					}
		}));
	}
	
	/**
	 * Same token request as doAuthenticatePlayNowToken, but with a caller-given source label that
	 * the login handler stores on the member. Any label other than PlayNow (ignoring case) skips
	 * the guest-token bookkeeping.
	 */
	public void doAuthenticatePlatformLogin(String aToken, String aLoginSource) {
		mLoginSource = aLoginSource;
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getMgTokenAuthenticationRequestPckg(aToken, 
				new MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						OnComplete(KHttpTaskIndexAuthenticateMGLogin, aStatusCode, aResponse);
						
					}
		}));
	}
	
	public void doLoginPlatform(String aUsername, String aPassword) {
		mLoginSource = "Platform";
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getMgAuthenticationRequestPckg(aUsername, aPassword, new MOkHttpListener() {

			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				OnComplete(KHttpTaskIndexAuthenticateMGLogin, aStatusCode, aResponse);				
			}						
		}));
	}
	
	
	/**
	 * Turns the current session into named credentials using the stored platform token. The
	 * handler keeps the last server, because this is not treated as a new member, and it fires no
	 * registration event.
	 */
	public void doUpdateCredentials(String aUsername, String aPassword, String aEmail) {
		
		String token = mPrefsManager.loadMgToken();
		
		mLoginSource = "PlayNow";
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getUpdateCredentialsRequestPckg(aUsername, aPassword, aEmail, token,
				new MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						OnComplete(KHttpTaskIndexUpdateCredentials, aStatusCode, aResponse);						
					}
		}));
	}
	
	/**
	 * Starts a reset by email and secret answer. If the server replies with access denied, the
	 * handler chains a secret-question request, so the caller gets onGetSecretQuestion with this
	 * email instead of a failure.
	 */
	public void doResetPassword(String aEmail, String aSecretQuestionId, String aAnswer) {
		mEmail = aEmail;
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getPasswordResetRequestPckg(aEmail, aSecretQuestionId, aAnswer, new MOkHttpListener() {

			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				OnComplete(KHttpTaskIndexResetPassword, aStatusCode, aResponse);				
			}						
		}));
	}
	
	/**
	 * Called only from handleResetPasswordRequest; the reply is paired with mEmail from the reset
	 * that triggered it.
	 */
	private void getSecretQuestion() {
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).postSecretQuestionPckg(new MOkHttpListener() {

			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				OnComplete(KHttpTaskIndexGetSecretQuestion, aStatusCode, aResponse);				
			}						
		}));
	}
	
	/**
	 * Links a Facebook token to the current platform session token. The reply goes to
	 * handleBindFacebookAccountRequest, which reports through the bind-specific failure callback.
	 */
	private void bindFacebookAccount(String aFbToken, String aToken) {
		
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getBindFacebookRequestPckg(aFbToken, aToken, new MOkHttpListener() {

			
			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				OnComplete(KHttpTaskIndexBindFacebookAccount, aStatusCode, aResponse);				
			}
		}));
	}
	
	private void doBindFbAccountKit(String aAuthorizationCode, String aMethod, String aToken) {
		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).getBindFbAccountKitRequestPckg(aAuthorizationCode, aMethod, aToken, new MOkHttpListener() {
			
			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				OnComplete(KHttpTaskIndexBindFbAccountKit, aStatusCode, aResponse);				
			}
		}));
	}

	/**
	 * Opens Facebook login on the current Activity and, once a token arrives, binds it to the
	 * stored platform token. The returned KErrNone only means the flow started; the outcome
	 * arrives later through onBindFacebookFailed or onSuccess.
	 */
	public TError doBindFacebookAccount() {
		NLog.d(KTag, "doBindFacebookAccount() called");
		NFbUtils.Login((Activity) mContext, new IFbSessionObserver() {
			
			@Override
			public void onAuthenticate(final TError aError, final String aAccessToken) {
				
				if (aError == TError.KErrNone) {
					NLog.d(KTag, "Login OK.");
					bindFacebookAccount(aAccessToken, mPrefsManager.loadMgToken());
				} else {
					NLog.d(KTag, "Login No. Error: " + aError.toString());
					mListener.onBindFacebookFailed(aError,mContext.getString(SdkUtils.msgFailConnectFb));
				}
				
			}
		});
				
		return TError.KErrNone;
	}
	
	/**
	 * On Facebook success the token goes to authenticateRaltatecFromFbToken. A Facebook-side error
	 * is reported through onFailed with the connect-failure message, and no server request is
	 * made.
	 */
	public void doFBLogin() {
		
		NLog.d(KTag, "doFBLogin() called");
		NFbUtils.Login((Activity) mContext, new IFbSessionObserver() {
			
			@Override
			public void onAuthenticate(final TError aError, final String aAccessToken) {
				
				if (aError == TError.KErrNone) {
					NLog.d(KTag, "Login OK.");
					authenticateRaltatecFromFbToken(aAccessToken);
				} else {
					NLog.d(KTag, "Login No. Error: " + aError.toString());
					mListener.onFailed(aError,mContext.getString(SdkUtils.msgFailConnectFb));
				}
				
			}
		});
	
	}
	
	/**
	 * Acts as a toggle. When Google already reports a signed-in user, it only logs out and starts
	 * no authentication, so the caller must invoke it again to sign in.
	 */
	public void doGPLogin() {
		if (NGpUtils.isLoggedIn()) {
			NGpUtils.logout((Activity) mContext);
		} else {
			NGpUtils.login((Activity) mContext, new IGpObserver() {
				
				@Override
				public void onAuthenticate(final TError aError, final String aAccessToken) {
					
					if (aError == TError.KErrNone) {
						NLog.d(KTag, "Login OK.");
						// Logs out of Google before sending the token, so the next doGPLogin call
						// finds no signed-in user and takes the login branch again.
						NGpUtils.logout((Activity) mContext);
						authenticateRaltatecFromGpToken(aAccessToken);
					} else {
						NLog.d(KTag, "Login No. Error: " + aError.toString());
						mListener.onFailed(aError,mContext.getString(SdkUtils.msgFailConnectGoogle));
					}
					
				};
			});
		}
	}


	/**
	 * Guest login. It reuses the saved guest token unless none exists or aCreateNew is true; in
	 * that case it registers a freshly generated account. The PlayNow flag is saved as true first
	 * on both paths and is read back when the shared account is written.
	 */
	public void doPlayNowLogin(boolean aCreateNew) {
		
		mPrefsManager.saveIsLoginFromPlayNow(true);
		
		String oldGuestToken = mPrefsManager.loadPlayNowToken();
		if (oldGuestToken == null || oldGuestToken.isEmpty() || aCreateNew == true) {
			
			// Username is the platform account prefix followed by the last four characters of the
			// current time's decimal string and of the Android ID, upper-cased. For example,
			// prefix AB, a time ending 2345 and an ID ending 9a7f give AB23459A7F. Both strings
			// need at least four characters, or substring throws.
			String unix = Long.toString(NDateTimeUtils.GetCurrentDateTime());
			String unixSubStr = unix.substring(unix.length()-4);
						
			String deviceId = NAppUtils.GetAndroidId(mContext);
			String deviceIdSubStr = deviceId.substring(deviceId.length()-4);
			
			String guestUsername = new StringBuilder(String.valueOf(ManifestData.getPlatform(mContext).getAccountPrefix()))
			.append(unixSubStr)
			.append(deviceIdSubStr)
			.toString().toUpperCase();
			
			String password = genRandomPassword();
			
			mLoginSource = "PlayNow";
			NLog.d(KTag, String.format("Generated temporary user credential - username: %s", guestUsername));
			register(KHttpTaskIndexRegisterPlayNowLogin,guestUsername, password, String.format("%s@%s.com", guestUsername, guestUsername));
		}else {
			doAuthenticatePlayNowToken(oldGuestToken);
		}
		
	}
	
	/**
	 * Builds a 10-character password. SecureRandom picks each character uniformly from the 86
	 * entries of mCharacters, so letters, digits and symbols can all appear and repeat.
	 */
	private String genRandomPassword() {
		
		SecureRandom rand = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		
		int numChars = mCharacters.length;
		for (int colCnt = 0; colCnt < 10; colCnt++) {
			int index = rand.nextInt(numChars);
			sb.append(mCharacters[index]);
		}

		return sb.toString();
	}
	
	final private static char[] mCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@#$%^&*()_-=+<>,.:;|{}[]".toCharArray();
		
	/**
	 * Single entry point for every reply. SdkUtils.validateResponse returns null when status and
	 * body pass, and otherwise returns a message. A failed validation is reported as KErrGeneral
	 * with that message, and no parsing happens.
	 */
	public void OnComplete(int aIndex, int aStatusCode, byte[] aResponse) {
		NLog.d(KTag, "OnComplete - start: aIndex = " + aIndex );
		String validateStatus = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
		if (validateStatus != null) {
			// a failed picture download is no failure of the login already reported
			if (aIndex != KHttpTaskIndexDownloadProfilePicture) {
				mListener.onFailed(TError.KErrGeneral, validateStatus);
			}
		} else {

			switch(aIndex) {
			case KHttpTaskIndexAuthenticateFBLogin:
			case KHttpTaskIndexAuthenticateGPlusLogin:
			case KHttpTaskIndexAuthenticateMGLogin:
			case KHttpTaskIndexAuthenticatePlayNow:
				
				handleLoginRequest(aResponse);
				break;
			// Guest registration and user registration share one handler; the index passed on
			// decides the temporary-guest flag and the login source.
			case KHttpTaskIndexMGRegistration:	
			case KHttpTaskIndexRegisterPlayNowLogin:
				
				handleRegisterCredentialRequest(aIndex, aResponse);
				break;
				
			case KHttpTaskIndexUpdateCredentials:
				handleRegisterCredentialRequest(aIndex, aResponse);
				break;					
	
			case KHttpTaskIndexGetSecretQuestion:
				handleGetSecretQuestion(aResponse);
				break;						
			

			case KHttpTaskIndexResetPassword:				
				handleResetPasswordRequest(aResponse);
				break;
				
			case KHttpTaskIndexDownloadProfilePicture:
				handleDownloadProfilePictureRequest(aResponse);
				break;
			
			case KHttpTaskIndexBindFacebookAccount:
				handleBindFacebookAccountRequest(aIndex, aResponse);
				break;
				
			
				
			}			
		}		
	}

	/**
	 * Must be forwarded from the host Activity for both social flows to finish. For request code
	 * 0, RESULT_OK asks the Google helper to reconnect, cancel reports KErrCancel with an empty
	 * message, and other result codes are ignored. Every other request code goes to the Facebook
	 * helper.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		NLog.d(KTag,"onActivityResult Called");
		// request code 0 belongs to the Google sign-in flow
		if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                
            	NGpUtils.reconnect();
            } else if (resultCode == Activity.RESULT_CANCELED) {
            	mListener.onFailed(TError.KErrCancel, "");
            }
        } else {
        	
        	NFbUtils.onActivityResult(requestCode, resultCode, data);
        }
	}
	

	/**
	 * Writes the member. When bNewMember is true the last server is also reset to null; credential
	 * updates and Facebook binding pass false and keep it.
	 */
	protected void saveMemberToPreferences(SMember aMember, boolean bNewMember) {

		mPrefsManager.saveMember(aMember);
		if (bNewMember) {
			mPrefsManager.saveLastServer(null);
		}
	}


	/**
	 * Handles replies for user registration, guest registration and credential update. On success
	 * it sets the guest flag and saves the member with a source that depends on the index. It then
	 * mirrors the member into the shared account list, bumps the login rating counter and reports
	 * onSuccess.
	 */
	private void handleRegisterCredentialRequest(final int aIndex, byte[] aResponse) {
		
		MgRegistrationResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, MgRegistrationResponse.class);
		
		if (regResponse == null) {
			NLog.d(KTag, "regResponse==null");
			mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
		} else {
			NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - error: " + regResponse.getError());
			NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - message: " + regResponse.getMessage());
			NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - additional_error_code: " + regResponse.getErrorCode());
			
			int err = regResponse.getError();
			
			// The top-level error is tested first against the TError codes and the raw values -40,
			// -50, -51 and -52. Only when none matches is the additional error code checked for
			// -101 and -102, with an unknown-problem message as the fallback.
			if (err != TError.KErrNone.Number()) { 
				if (err == TError.KErrAlreadyExists.Number()) {
					mListener.onFailed(TError.KErrAlreadyExists, mContext.getString(SdkUtils.lblUsernameAlreadyExist));
				}else if (err == TError.KErrAccessDenied.Number()) {
					mListener.onFailed(TError.KErrAccessDenied, mContext.getString(SdkUtils.msgWrongUsernameOrPassword));
				}else if (err == TError.KErrUnknown.Number()) {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgErrorServer));
				} else if (err == -40) {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordTooLong));
				} else if (err == -50) {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordTooShort));
				} else if (err == -51) {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordNotAllowed));
				} else if (err == -52) { 
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgEmailAlreadyUsed));
				} else if (regResponse.getErrorCode() == -101) {
					mListener.onFailed(TError.KErrPermissionDenied, mContext.getString(SdkUtils.msgPasswordChanged));
				}
				else if (regResponse.getErrorCode() == -102) {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgSignatureTimeout));
				}
				
				else {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgUnknownProblem));
				}
				
			} else {
				SMember m = regResponse.getMember();
				
				if (m == null) {
					NLog.d(KTag, "member==null");
					mListener.onFailed(TError.KErrUnknown,mContext.getString(SdkUtils.lblCantSaveLoginStatus));
				} else {
					// Only guest registration produces a temporary guest, so an account after a
					// credential update is saved as non-temporary.
					if (aIndex == KHttpTaskIndexRegisterPlayNowLogin) {
						m.setIsTemporaryGuest(true);
					} else {
						m.setIsTemporaryGuest(false);
					}
					
					
					NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - member.id: " + m.getId());
					
					if (aIndex == KHttpTaskIndexMGRegistration) {
						m.setLoginSource("Platform");
						saveMemberToPreferences(m, true);
						
					}else if (aIndex == KHttpTaskIndexRegisterPlayNowLogin) {
						// Guest registration and credential update also store the token and guest
						// flag through savePlayNowToken; user registration does not.
						savePlayNowToken(m.getToken(), m.getIsTemporaryGuest());
						m.setLoginSource("PlayNow");
						saveMemberToPreferences(m, true);
					}else if (aIndex == KHttpTaskIndexUpdateCredentials) {
						savePlayNowToken(m.getToken(), m.getIsTemporaryGuest());
						m.setLoginSource("PlayNow");
						saveMemberToPreferences(m, false);
					}

					// The shared account records the game name and current time along with the
					// PlayNow-login flag set by doPlayNowLogin. That flag may still be true from
					// an earlier guest login, since nothing in this class sets it back to false.
					mSharedSettingsMgr.saveSharedAccount(new SAccount(
							m.getUsername(),
							m.getToken(),
							ManifestData.getGameName(mContext),
							NDateTimeUtils.GetCurrentDateTime(),
							m.getIsTemporaryGuest(),
							mPrefsManager.loadIsLoginFromPlayNow(),
							m.getLoginSource()));

					
					RaltatecAndroidSdk.getInstance((Activity) mContext).events().setUserAttributes();
					int totalRating = mPrefsManager.loadLoginRatingCounter();
					mPrefsManager.saveLoginRatingCounter(totalRating+1);
					
					
					// mMember is assigned before onSuccess. The registration event reads
					// mLoginSource, which this handler, unlike handleLoginRequest, does not clear.
					mMember = m;
					mListener.onSuccess(TError.KErrNone, "", m);
					if (aIndex != KHttpTaskIndexUpdateCredentials) {
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().onRegistration(mLoginSource);
					}
				}
			}
		}		
	}
	
		/**
		 * Handles the Facebook binding reply. Failures go to onBindFacebookFailed with the
		 * server's own message rather than a local string. Success saves the member as a
		 * non-temporary PlayNow account, keeps the last server and leaves the login rating counter
		 * untouched.
		 */
		private void handleBindFacebookAccountRequest(final int aIndex, byte[] aResponse) {
		
			NLog.d(KTag, "handleBindFacebookAccountRequest()");
			
			MgRegistrationResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, MgRegistrationResponse.class);
			
			if (regResponse == null) {
				NLog.d(KTag, "regResponse==null");
				mListener.onBindFacebookFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
			} else {
				NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - error: " + regResponse.getError());
				NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - message: " + regResponse.getMessage());
				NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - additional_error_code: " + regResponse.getErrorCode());
				
				int err = regResponse.getError();
				
				if (err != TError.KErrNone.Number()) { 
					if (err == TError.KErrAlreadyExists.Number()) {
						mListener.onBindFacebookFailed(TError.KErrAlreadyExists, regResponse.getMessage());
					} else {
						mListener.onBindFacebookFailed(TError.KErrUnknown, regResponse.getMessage());
					}

					
				} else {
					SMember m = regResponse.getMember();
					
					if (m == null) {
						NLog.d(KTag, "member==null");
						mListener.onBindFacebookFailed(TError.KErrUnknown,mContext.getString(SdkUtils.lblCantSaveLoginStatus));
					} else {																
						m.setIsTemporaryGuest(false);
						NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - member.id: " + m.getId());
						
						savePlayNowToken(m.getToken(), m.getIsTemporaryGuest());
						m.setLoginSource("PlayNow");
						saveMemberToPreferences(m, false);

						mSharedSettingsMgr.saveSharedAccount(new SAccount(
								m.getUsername(),
								m.getToken(),
								ManifestData.getGameName(mContext),
								NDateTimeUtils.GetCurrentDateTime(),
								m.getIsTemporaryGuest(),
								mPrefsManager.loadIsLoginFromPlayNow(),
								m.getLoginSource()));

						
						RaltatecAndroidSdk.getInstance((Activity) mContext).events().setUserAttributes();
										
						mMember = m;
						mListener.onSuccess(TError.KErrNone, "", m);
					}
				}						
			}		
		}
	
	/**
	 * Handles replies for all four authentication kinds. Unlike the registration handler, it
	 * checks only access denied and unknown at the top level before the additional -101 and -102
	 * codes.
	 */
	public void handleLoginRequest(byte[] aResponse) {
		AuthenticationResponse authResponse = MgSdkResponseParser.ToResponse(aResponse, AuthenticationResponse.class);

		if (authResponse == null) {
			NLog.d(KTag, "authResponse==null");
			mListener.onFailed(
					TError.KErrGeneral,
					mContext.getString(SdkUtils.msgFailedToConnectPleaseTryAgain));
		} else {
			NLog.d(KTag, "handleLoginRequest::OnComplete - error: " + authResponse.getError());
			NLog.d(KTag, "handleLoginRequest::OnComplete - message: " + authResponse.getMessage());
			NLog.d(KTag, "handleLoginRequest::OnComplete - additional_error_code: " + authResponse.getErrorCode());
			
			int err = authResponse.getError();
			
			if (err != TError.KErrNone.Number()) {
				if (err == TError.KErrAccessDenied.Number()) {
					mListener.onFailed(TError.KErrAccessDenied, mContext.getString(SdkUtils.msgWrongUsernameOrPassword));
				}else if (err == TError.KErrUnknown.Number()) {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgErrorServer));
				} else if (authResponse.getErrorCode() == -101) {
					mListener.onFailed(TError.KErrPermissionDenied, mContext.getString(SdkUtils.msgPasswordChanged));
				} else if (authResponse.getErrorCode() == -102) {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgSignatureTimeout));
				}
				else {
					mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgUnknownProblem));
				}
				
			} else {
				SMember m = authResponse.getMember();
				
				if (m == null) {
					NLog.d(KTag, "member==null");
					mListener.onFailed(TError.KErrUnknown,mContext.getString(SdkUtils.lblCantSaveLoginStatus2));
				} else {
					// For a PlayNow login, the guest flag comes from the shared account with the
					// same username when one exists, otherwise from the flag last saved in
					// preferences. The token is then saved again with that flag.
					m.setLoginSource(mLoginSource);
					if (mLoginSource.equalsIgnoreCase("PlayNow")) {
						SAccount sa = SharedSettingsManager.getInstance(mContext).getAccountFromUsername(m.getUsername());
						if (sa!=null) {		
							m.setIsTemporaryGuest(sa.isTempAccount());
						} else {
							m.setIsTemporaryGuest(mPrefsManager.loadPlayNowIsTemporaryGuest());
						}
						savePlayNowToken(m.getToken(), m.getIsTemporaryGuest());
					}
					NLog.d(KTag, "handleLoginRequest::OnComplete - member.id: " + m.getId());
					// Every successful login counts as a new member here, so the last server is
					// reset.
					saveMemberToPreferences(m, true);

					mSharedSettingsMgr.saveSharedAccount(
							new SAccount(
									m.getUsername(),
									m.getToken(),
									ManifestData.getGameName(mContext),
									NDateTimeUtils.GetCurrentDateTime(),
									m.getIsTemporaryGuest(),
									mPrefsManager.loadIsLoginFromPlayNow(),
									mLoginSource));

					NLog.d(KTag, "OnComplete - finishing");
					// mLoginSource is cleared only after the shared account has been written with
					// it. mMember must be assigned before the picture check below, which reads the
					// URL from mMember.
					mLoginSource = "";
					mMember = m;
					RaltatecAndroidSdk.getInstance((Activity) mContext).events().setUserAttributes();
					int totalRating = mPrefsManager.loadLoginRatingCounter();
					mPrefsManager.saveLoginRatingCounter(totalRating+1);
					// The picture is fetched only when the URL is non-empty and no file with the
					// name taken from that URL exists; a picture already stored skips the request.
					if (m.getImageUrl() != null && m.getImageUrl().length() > 0) {						
						String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
						if (!SdkUtils.isFileExist(mContext, pictureName)) {
							NLog.d(KTag, "Download profile picture for GET url - "+m.getImageUrl());
							// This request is not added to mCallList, so cancelAllTask cannot
							// cancel it. onSuccess below fires without waiting, so the bitmap
							// appears on the member only after the download completes.
							MgSdkOkHttp3RequestFactory.getInstance(mContext).getImageRequestPckg(m.getImageUrl(), new MOkHttpListener() {

								@Override
								public void OnOkComplete(int aStatusCode, byte[] aResponse) {
									OnComplete(KHttpTaskIndexDownloadProfilePicture, aStatusCode, aResponse);				
								}						
							});
						} else {
							NLog.d(KTag, "Profile picture already exist");
						}
					} else {
						NLog.d(KTag, "Server does not provide profile picture");
					}
					mListener.onSuccess(TError.KErrNone, "", m);
				}
			}

		}
	}
	
	/**
	 * An access-denied reply is not reported as a failure; it triggers getSecretQuestion so the
	 * user can answer a question. Other errors pass the server's message to onFailed.
	 */
	private void handleResetPasswordRequest(byte[] aResponse) {
		
		ResetPasswordResponse resetPwResponse = MgSdkResponseParser.ToResponse(aResponse, ResetPasswordResponse.class);
		
		if (resetPwResponse == null) {
			NLog.d(KTag, "emailResetResponse==null");
			mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
		} else {
			NLog.d(KTag, "handleResetPasswordRequest::OnComplete - error: " + resetPwResponse.getError());
			NLog.d(KTag, "handleResetPasswordRequest::OnComplete - message: " + resetPwResponse.getMessage());
			NLog.d(KTag, "handleResetPasswordRequest::OnComplete - message: " + resetPwResponse.getUrl());
			
			int err = resetPwResponse.getError();

			if (err != TError.KErrNone.Number()) {
				if (err == TError.KErrAccessDenied.Number()) {
					getSecretQuestion();
				} else {
					NLog.d(KTag, "error unknown");
					mListener.onFailed(TError.KErrGeneral, resetPwResponse.getMessage());
				}
			} else {
				mListener.onResetSuccess(TError.KErrNone, mContext.getString(SdkUtils.lblSuccessfulResetPassword));
			}
		}		
	}
	
	/**
	 * Any non-zero error becomes a generic server-access failure. Success hands the question list,
	 * together with the email remembered in mEmail, to onGetSecretQuestion.
	 */
	private void handleGetSecretQuestion(byte[] aResponse) {
		
		SecretQuestionResponse qstnResponse = MgSdkResponseParser.ToResponse(aResponse, SecretQuestionResponse.class);
		
		if (qstnResponse == null) {
			NLog.d(KTag, "regResponse==null");
			mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
		} else {
			NLog.d(KTag, "handleGetSecretQuestion::OnComplete - error: " + qstnResponse.getError());
			NLog.d(KTag, "handleGetSecretQuestion::OnComplete - message: " + qstnResponse.getMessage());
			
			int err = qstnResponse.getError();

			if (err != TError.KErrNone.Number()) {
				mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.msgFailAccessServer));				
			} else {
				mListener.onGetSecretQuestion(TError.KErrNone, mEmail, qstnResponse.getQuestions());
			}
		}		
	}
	
	/**
	 * Decodes the bytes, saves the bitmap under the file name taken from mMember's image URL and
	 * attaches it to mMember. It relies on mMember still being the member whose login started the
	 * download. BitmapFactory returns null for bytes it cannot decode, and that null is passed to
	 * both calls.
	 */
	private void handleDownloadProfilePictureRequest(byte[] aResponse) {
		NLog.d(KTag, "Profile Picture downloaded: ");
		Bitmap image = BitmapFactory.decodeByteArray(aResponse , 0, aResponse.length);
		String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
		SdkUtils.saveImageToInternal(mContext, image, pictureName);
		mMember.setImageBitmap(image);
	}

	
	/**
	 * Cancels every call still listed, including ones that have already finished, then empties the
	 * list.
	 */
	public void cancelAllTask() {
		for (Call call : mCallList) {
			call.cancel();
		}
		mCallList.clear();
	}
	
	/**
	 * Stores the token only when WRITE_EXTERNAL_STORAGE is not granted; when it is granted, an
	 * empty string is stored instead. The guest flag is saved in both cases.
	 */
	public void savePlayNowToken(String aToken, boolean aIsTemporaryGuest) {
		if (!SdkUtils.isPermissionGranted(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			NLog.d(KTag, "savePlayNowToken true");
			mPrefsManager.savePlayNowToken(aToken);
		}
		else {
			NLog.d(KTag, "savePlayNowToken with empty String");
			mPrefsManager.savePlayNowToken("");
		}
		mPrefsManager.savePlayNowIsTemporaryGuest(aIsTemporaryGuest);
		
	}	
}
