package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SListAccount;

import java.io.ByteArrayOutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps one list of accounts, unique by username, as encrypted JSON in shared_acc.json inside an
 * external storage folder named "<platform name>_SDK".
 */
public class SharedSettingsManager {

    private static final String KTag = "SharedSettingsManager";

    //region Members

    private static SharedSettingsManager mInstance;

    private Context mContext;

    private final String mSharedAccountFilename = "shared_acc.json";
    private final String mKey = "PLACEHOLDER_KEY_";
    private final int mMaxAddSecurityLen = 16;
    private static final char[] mCharacters =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@#$%^&*()_-=+<>,.:;|{}[]"
                    .toCharArray();


    private SupportedPlatforms.Platform mPlatform;
    private String mBaseFolder;
    //endregion

    //region Constructor
    private SharedSettingsManager() {
    }

    /**
     * Throws on a null context. The platform and folder are recomputed only when a different
     * context is passed, so repeated calls with the same one do nothing.
     */
    private void initL(Context aContext) {
        if (aContext == null) {
            NLog.d(KTag, "Null context passed to preference manager.");
            throw new NullPointerException("Context is not ready.");
        }

        if (aContext != mContext) {
            mContext = aContext;
            mPlatform = ManifestData.getPlatform(mContext);
            mBaseFolder = String.format("%s_%s", mPlatform.getName(), "SDK");
        }
    }

    /**
     * Returns null for a null context, and also when initialization throws. In that case the
     * singleton is dropped so the next call builds a new one.
     */
    static public SharedSettingsManager getInstance(Context aContext) {
        if (aContext != null) {
            if (mInstance == null) {
                mInstance = new SharedSettingsManager();
            }

            try {
                mInstance.initL(aContext);
            } catch (final Exception ex) {
                NLog.e(KTag, "Failed to initialize shared settings manager.", ex);
                mInstance = null;
            }

            return mInstance;
        }

        return null;
    }

    private Cipher genCipher(int mode, String aEncryptionKey) throws Exception {
        // The IV length reuses mMaxAddSecurityLen (16, the AES block size). Encrypt and decrypt
        // must build the same IV, or stored files stop decrypting.
        AlgorithmParameterSpec ivSpec =
                new javax.crypto.spec.IvParameterSpec(new byte[mMaxAddSecurityLen]);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(aEncryptionKey.getBytes("UTF-8"), "AES");
        cipher.init(mode, key, ivSpec);

        return cipher;
    }

    //endregion

    //region Encrypt Decrypt method
    private String encrypt(String aPlainText, String aEncryptionKey) {
        // Returns null on any failure, which loadSharedAccount then reports as no accounts.
        String encryptedText = null;
        try {
            Cipher cipher = genCipher(Cipher.ENCRYPT_MODE, aEncryptionKey);
            byte[] encryptedResults = cipher.doFinal(aPlainText.getBytes("UTF-8"));

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            byteBuffer.write(encryptedResults);
            // Sixteen random characters from mCharacters follow the ciphertext. Each is one UTF-8
            // byte, and decrypt cuts exactly that many bytes off. For example, a 32-byte
            // ciphertext becomes 48 bytes before Base64.
            byteBuffer.write(genRandomKey().getBytes("UTF-8"));
            encryptedText = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
        } catch (Exception ex) {
            NLog.d(KTag, "Failed to encrypt string: " + ex.toString());
        }
        return encryptedText;
    }

    private String decrypt(String aEncryptedText, String aEncryptionKey) {
        String decryptedText = null;
        try {
            Cipher cipher = genCipher(Cipher.DECRYPT_MODE, aEncryptionKey);

            byte[] encryptedResults = Base64.decode(aEncryptedText.getBytes("UTF-8"),
                    Base64.DEFAULT);
            // Drops the mMaxAddSecurityLen trailing bytes added by encrypt. Input shorter than
            // that throws here, and the method returns null.
            encryptedResults = Arrays.copyOfRange(encryptedResults, 0,
                    encryptedResults.length - mMaxAddSecurityLen);

            byte[] results = cipher.doFinal(encryptedResults);
            decryptedText = new String(results, "UTF-8");
        } catch (Exception ex) {
            NLog.d(KTag, "Failed to decrypt string: " + ex.toString());
        }
        return decryptedText;
    }
    //endregion

    //region Main Actions
    public void saveSharedAccount(SAccount sAccount) {
        // load the Old
        List<SAccount> accounts = loadSharedAccount(false);

        // Only the first entry with the same username is replaced, and the new account always goes
        // to the end of the list.
        if (accounts != null) {
            for (SAccount acc : accounts) {
                if (acc.getUsername().equals(sAccount.getUsername())) {
                    accounts.remove(acc);
                    // Leaving the loop right after remove keeps the for-each iterator from running
                    // over a modified list.
                    break;
                }
            }
        } else if (NFileUtils.LoadFromExternalStorage(mBaseFolder, mSharedAccountFilename).length() > 0) {
            NLog.e(KTag, "Stored accounts could not be read, so they are not overwritten");
            return;
        } else {
            accounts = new ArrayList<>();
        }
        accounts.add(sAccount);

        String strJson;
        try {
            Gson gson = new Gson();
            SListAccount list = new SListAccount(accounts);
            strJson = gson.toJson(list);
        } catch (JsonSyntaxException e) {
            NLog.d(KTag, "Failed to Create json from List Account");
            return;
        }

        try {
            strJson = encrypt(strJson, mKey);
            NLog.d(KTag, "Write file to: " + mBaseFolder + "/" + mSharedAccountFilename);
            if (NFileUtils.SaveToExternalStorage(mBaseFolder, mSharedAccountFilename,
                    strJson, false)) {
                NLog.d(KTag, "Success Write file to: " + mBaseFolder + "/" + mSharedAccountFilename);
            }
        } catch (Exception ex) {
            NLog.e(KTag, "Failed to write file to: " + mBaseFolder + "/" + mSharedAccountFilename, ex);
        }

    }

    public void removeSharedAccount(SAccount sAccount) {
        NLog.d(KTag, "removeSharedAccount(): username: " + sAccount.getUsername());
        List<SAccount> accounts = loadSharedAccount(false);

        if (accounts != null) {
            for (SAccount acc : accounts) {
                if (acc.getUsername().equals(sAccount.getUsername())) {
                    accounts.remove(acc);
                    break;
                }
            }
        } else {
            // Nothing is written when the file is missing or unreadable, so an unreadable file is
            // left as it is.
            return;
        }

        String strJson;
        try {
            Gson gson = new Gson();
            SListAccount list = new SListAccount(accounts);
            strJson = gson.toJson(list);
        } catch (JsonSyntaxException e) {
            NLog.d(KTag, "Failed to Create json from List Account");
            return;
        }

        try {
            strJson = encrypt(strJson, mKey);
            NLog.d(KTag, "Write file to: " + mBaseFolder + "/" + mSharedAccountFilename);
            if (NFileUtils.SaveToExternalStorage(mBaseFolder, mSharedAccountFilename,
                    strJson, false)) {
                NLog.d(KTag, "Success Write file to: " + mBaseFolder + "/" + mSharedAccountFilename);
            }
        } catch (Exception ex) {
            NLog.e(KTag, "Failed to write file to: " + mBaseFolder + "/" + mSharedAccountFilename, ex);
        }
    }

    public SAccount getAccountFromUsername(String username) {
        List<SAccount> sAccountList = loadSharedAccount(false);
        if (sAccountList != null) {
            for (SAccount acc : sAccountList) {
                if (acc.getUsername().equals(username)) {
                    return acc;
                }
            }
        }

        return null;
    }

    /**
     * Returns null both when no file exists and when its contents cannot be decrypted or parsed.
     * saveSharedAccount tells these cases apart by the raw file length.
     */
    public List<SAccount> loadSharedAccount(boolean sort) {
        NLog.d(KTag, "Read file from: " + mBaseFolder + "/" + mSharedAccountFilename);
        String strJson = NFileUtils.LoadFromExternalStorage(mBaseFolder, mSharedAccountFilename);
        Gson gson = new Gson();

        SListAccount listAccount = null;
        if (strJson != "") {
            // A failed decrypt gives null, which Gson parses to null, so that case ends in "No
            // Account yet".
            strJson = decrypt(strJson, mKey);
            try {
                listAccount = gson.fromJson(strJson, SListAccount.class);
            } catch (JsonSyntaxException e) {
                NLog.d(KTag, "Failed to Read json for List Account");
                return null;
            }
        }

        if (listAccount == null) {
            NLog.d(KTag, "No Account yet");
            return null;
        } else {
            if (sort) {
                // When sort is true the list is ordered by timestamp, largest first. Otherwise
                // entries keep the order in the file.
                Collections.sort(listAccount.getAccounts(), new Comparator<SAccount>() {
                    @Override
                    public int compare(SAccount lhs, SAccount rhs) {
                        // Newest first
                        return (int) (rhs.getTimestamp() - lhs.getTimestamp());
                    }
                });
            }
            NLog.d(KTag, "Success Read file from: " + mBaseFolder + "/" + mSharedAccountFilename);
            return listAccount.getAccounts();
        }
    }

    private String genRandomKey() {
        // Seeded from the clock. These characters are never read back; only their count matters.
        Random rand = new Random(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        int numChars = mCharacters.length;
        int r;

        for (int i = 0; i < mMaxAddSecurityLen; i++) {
            r = Math.abs(rand.nextInt());
            // Every character in mCharacters is ASCII, so the suffix is always mMaxAddSecurityLen
            // bytes in UTF-8, as decrypt assumes.
            sb.append(mCharacters[r % numChars]);
        }

        return sb.toString();
    }
    //endregion
}
