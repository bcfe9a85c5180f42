/*
 * Keeps one process-wide client and turns each SDK operation into an asynchronous HTTP request to
 * the platform's API. Most methods post a form of name/value pairs to a fixed path, the
 * supported-channels call builds its form itself, images are fetched with GET, and the web-page
 * methods only build URL strings. Every request goes through enqueue, which returns the Call at
 * once so the caller can cancel it. The answer comes back as an HTTP status and body bytes, or as
 * status 0 and a null body on failure. deliver then hands it to the listener on the main thread
 * unless the Call was cancelled.
 */
package id.co.raltatec.android.sdk.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds and sends the SDK's requests to the platform's API and hands each answer
 * (status code and body) to its listener on the main thread.
 */
public class MgSdkOkHttp3RequestFactory {
    private static final String KTag = "MgSdkOkHttp3RequestFactory";

    // the SDK's own version
    private static final int KSdkVersionCode = 1;
    private static final String KSdkVersionName = "1.0.0";

    /**
     * Created lazily inside the synchronized getInstance and then shared by every caller.
     */
    private static MgSdkOkHttp3RequestFactory mInstance;

    /**
     * Overwritten on each getInstance call with the caller's application context, which lives as
     * long as the process, so the singleton keeps no Activity alive.
     */
    private Context mContext;
    /**
     * One client serves all requests, so they share its connection pool and dispatcher threads.
     */
    private final OkHttpClient mClient;

    public interface MOkHttpListener {
        public void OnOkComplete(int aStatusCode, byte[] aResponse);
    }

    public static synchronized MgSdkOkHttp3RequestFactory getInstance(Context aContext) {
        if (mInstance == null) {
            mInstance = new MgSdkOkHttp3RequestFactory();
        }
        mInstance.mContext = aContext.getApplicationContext();
        return mInstance;
    }

    private MgSdkOkHttp3RequestFactory() {
        // The Constants values are taken as milliseconds. A timeout ends in onFailure, which
        // delivers status 0.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(Constants.KMgHttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(Constants.KMgHttpWriteTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.KMgHttpReadTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static int getVersionCode() {
        return KSdkVersionCode;
    }

    public static String getVersionName() {
        return KSdkVersionName;
    }

    // -----------------------------------------
    // member
    // -----------------------------------------

    public Call getMgAuthenticationRequestPckg(String aUsername, String aPassword, MOkHttpListener aListener) {
        // As in every method built on post, null values are dropped from the form: with a null
        // password the body carries only username.
        return post("/member/login", aListener, "username", aUsername, "password", aPassword);
    }

    public Call getMgTokenAuthenticationRequestPckg(String aToken, MOkHttpListener aListener) {
        return post("/member/auth", aListener, "token", aToken);
    }

    public Call getFbAuthenticationRequestPckg(String aFbToken, MOkHttpListener aListener) {
        return post("/member/auth/facebook", aListener, "fb_token", aFbToken);
    }

    public Call getGpAuthenticationRequestPckg(String aGpToken, MOkHttpListener aListener) {
        return post("/member/auth/google", aListener, "gp_token", aGpToken);
    }

    public Call getRegistrationRequestPckg(String aUsername, String aPassword, String aEmail, MOkHttpListener aListener) {
        return post("/member/register", aListener, "username", aUsername, "password", aPassword, "email", aEmail);
    }

    public Call getUpdateCredentialsRequestPckg(String aUsername, String aPassword, String aEmail, String aToken,
                                                MOkHttpListener aListener) {
        // Any of username, password or email that is null is left out of the body. The token is
        // sent whenever it is non-null.
        return post("/member/update", aListener, "token", aToken,
                "username", aUsername, "password", aPassword, "email", aEmail);
    }

    public Call getPasswordResetRequestPckg(String aEmail, String aSecretQuestionId, String aAnswer,
                                            MOkHttpListener aListener) {
        return post("/member/password/reset", aListener, "email", aEmail,
                "question_id", aSecretQuestionId, "answer", aAnswer);
    }

    public Call postSecretQuestionPckg(MOkHttpListener aListener) {
        return post("/member/secret-questions", aListener);
    }

    public Call getBindFacebookRequestPckg(String aFbToken, String aToken, MOkHttpListener aListener) {
        return post("/member/bind/facebook", aListener, "token", aToken, "fb_token", aFbToken);
    }

    public Call getBindFbAccountKitRequestPckg(String aAuthorizationCode, String aMethod, String aToken,
                                               MOkHttpListener aListener) {
        return post("/member/bind/accountkit", aListener, "token", aToken,
                "code", aAuthorizationCode, "method", aMethod);
    }

    // -----------------------------------------
    // game servers
    // -----------------------------------------

    public Call getServerListRequestPckg(String aToken, MOkHttpListener aListener) {
        return post("/server/list", aListener, "token", aToken);
    }

    public Call getServerSelectionRequestPckg(long aServerId, String aToken, MOkHttpListener aListener) {
        // Numbers go through String.valueOf and are never null, so they are always sent: server id
        // 42 becomes server_id=42.
        return post("/server/select", aListener, "token", aToken, "server_id", String.valueOf(aServerId));
    }

    // -----------------------------------------
    // top-up and cash-out
    // -----------------------------------------

    public Call postSupportedChannelsPckg(SupportedPlatforms.Platform aPlatform, long aServerId, String aToken,
                                          String aOtherParam, int aPointAmount, String aMarket,
                                          Map<String, String> aCriterias, MOkHttpListener aListener) {
        // Builds the request itself rather than through post because the platform comes from the
        // caller, not the manifest. Null values are still dropped by form.
        FormBody.Builder form = form("token", aToken, "platform", aPlatform.getKey(),
                "server_id", String.valueOf(aServerId), "other", aOtherParam,
                "point_amount", String.valueOf(aPointAmount), "market", aMarket);
        if (aCriterias != null) {
            for (Map.Entry<String, String> criteria : aCriterias.entrySet()) {
                // Each map entry becomes a bracketed field, placed after the fixed fields: an
                // entry with key bank and value x is sent as criteria[bank]=x.
                form.add("criteria[" + criteria.getKey() + "]", criteria.getValue());
            }
        }
        return enqueue(new Request.Builder().url(getApiUrl(aPlatform, "/topup/channels"))
                .post(form.build()).build(), aListener);
    }

    public Call getTopupInitiationRequestPckg(long aServerId, short aPaymentProcedure, String aToken,
                                              int aDenominationId, String aSku, String aOtherParam,
                                              MOkHttpListener aListener) {
        // The short procedure and the int denomination id are turned into decimal strings and
        // always sent. sku and other are dropped when null.
        return post("/topup/init", aListener, "token", aToken, "server_id", String.valueOf(aServerId),
                "procedure", String.valueOf(aPaymentProcedure), "denomination_id", String.valueOf(aDenominationId),
                "sku", aSku, "other", aOtherParam);
    }

    public Call getExpressTopupRequestPckg(String aTxnId, String aVoucherCode, String aVoucherSerial,
                                           String aReference, String aToken, MOkHttpListener aListener) {
        return post("/topup/express", aListener, "token", aToken, "txn_id", aTxnId,
                "voucher_code", aVoucherCode, "voucher_serial", aVoucherSerial, "reference", aReference);
    }

    public Call getBillingRates(short aPaymentProcedure, String aToken, String aOtherParam, MOkHttpListener aListener) {
        return post("/topup/rates", aListener, "token", aToken,
                "procedure", String.valueOf(aPaymentProcedure), "other", aOtherParam);
    }

    public Call postCashOutOperatorPckg(String aToken, String aDialingCode, String aPhoneNumber,
                                        MOkHttpListener aListener) {
        return post("/cashout/operators", aListener, "token", aToken,
                "dialing_code", aDialingCode, "phone", aPhoneNumber);
    }

    public Call postExecuteCashOutRequestPckg(long aServerId, String aToken, String aDialingCode, String aPhoneNumber,
                                              String aTransactionId, String aSku, MOkHttpListener aListener) {
        return post("/cashout/execute", aListener, "token", aToken, "server_id", String.valueOf(aServerId),
                "dialing_code", aDialingCode, "phone", aPhoneNumber, "txn_id", aTransactionId, "sku", aSku);
    }

    // -----------------------------------------
    // client update, images and web pages
    // -----------------------------------------

    public Call getClientUpdateCheckRequestPckg(String aPackageName, int aVersionCode, MOkHttpListener aListener) {
        // The platform field is always the Android constant from SUpdateInformation; the
        // manifest's platform only picks the base address in post.
        return post("/client/update", aListener, "platform", String.valueOf(SUpdateInformation.EPlatformAndroid),
                "package", aPackageName, "version_code", String.valueOf(aVersionCode));
    }

    public Call getImageRequestPckg(String aUrl, MOkHttpListener aListener) {
        // The URL is used as given, without the API base. Request.Builder.url throws
        // IllegalArgumentException if it is not a valid http or https URL.
        return enqueue(new Request.Builder().url(aUrl).get().build(), aListener);
    }

    public String getUserProfileWebUrl(SupportedPlatforms.Platform aPlatform, String aToken) {
        // Sends nothing. It returns a string such as the API base followed by
        // /web/profile?token=abc, with no query when the token is null.
        return getWebUrl(aPlatform, "/web/profile", aToken);
    }

    public String getContactSupportWebUrl(SupportedPlatforms.Platform aPlatform, String aToken) {
        return getWebUrl(aPlatform, "/web/support", aToken);
    }

    public String getTopupHistoryWebUrl(SupportedPlatforms.Platform aPlatform, String aToken) {
        return getWebUrl(aPlatform, "/web/topup-history", aToken);
    }

    // -----------------------------------------
    // private methods
    // -----------------------------------------

    // the platform's API address, unless the manifest points the SDK at another one
    private String getApiUrl(SupportedPlatforms.Platform aPlatform, String aPath) {
        // A null manifest address falls back to the platform's default. The path is appended as it
        // is, so a base ending in a slash gives a double slash, as in host/ plus /server/list.
        String address = ManifestData.getApiAddress(mContext);
        return (address == null ? aPlatform.getApiAddress() : address) + aPath;
    }

    private String getWebUrl(SupportedPlatforms.Platform aPlatform, String aPath, String aToken) {
        // HttpUrl.get throws IllegalArgumentException when the joined string is not a valid http
        // or https URL. The builder percent-encodes the token in the query.
        HttpUrl.Builder url = HttpUrl.get(getApiUrl(aPlatform, aPath)).newBuilder();
        if (aToken != null) {
            url.addQueryParameter("token", aToken);
        }
        return url.build().toString();
    }

    // form fields as name/value pairs; fields without a value are left out
    private static FormBody.Builder form(String... aNamesAndValues) {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments must come in pairs; an odd count makes the last read go past the end of the
        // array. Example: form(a, 1, b, null, c, 2) gives a=1 and c=2, in that order.
        for (int i = 0; i < aNamesAndValues.length; i += 2) {
            if (aNamesAndValues[i + 1] != null) {
                form.add(aNamesAndValues[i], aNamesAndValues[i + 1]);
            }
        }
        return form;
    }

    private Call post(String aPath, MOkHttpListener aListener, String... aNamesAndValues) {
        // The platform is read from the manifest on every request. Its default address is used
        // only when the manifest gives no API address.
        return enqueue(new Request.Builder().url(getApiUrl(ManifestData.getPlatform(mContext), aPath))
                .post(form(aNamesAndValues).build()).build(), aListener);
    }

    private Call enqueue(Request aRequest, final MOkHttpListener aListener) {
        NLog.d(KTag, aRequest.method() + " " + aRequest.url());
        // OkHttp runs the call on its own dispatcher threads and calls the Callback there, which
        // is why the result passes through deliver.
        Call call = mClient.newCall(aRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call aCall, IOException aException) {
                NLog.e(KTag, "Request failed: " + aCall.request().url(), aException);
                deliver(aCall, aListener, 0, null);
            }

            @Override
            public void onResponse(Call aCall, Response aResponse) {
                byte[] body = null;
                // try-with-resources closes the body and frees the connection. If reading fails,
                // the real status still goes out with a null body, so a 200 can arrive without
                // bytes.
                try (ResponseBody responseBody = aResponse.body()) {
                    body = responseBody.bytes();
                } catch (IOException e) {
                    NLog.e(KTag, "Response body unread: " + aCall.request().url(), e);
                }
                deliver(aCall, aListener, aResponse.code(), body);
            }
        });
        return call;
    }

    // hands the answer to the listener on the main thread, unless the call was cancelled
    private static void deliver(final Call aCall, final MOkHttpListener aListener, final int aStatusCode,
                                final byte[] aResponse) {
        // A fresh Handler on the main looper posts the result. The cancel check happens when the
        // Runnable runs, so a cancel made after the response arrived but before delivery still
        // suppresses it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!aCall.isCanceled()) {
                    aListener.OnOkComplete(aStatusCode, aResponse);
                }
            }
        });
    }
}
