/*
 * Stores database passwords, one per alias, AES/CBC-encrypted in the private SharedPreferences
 * file "isdk_lock". Each record is a flat string of key=value pairs: a holds the writing module's
 * version, b the Base64 IV and c the Base64 ciphertext. Writes use the module chosen once in the
 * constructor: an Android Keystore key on API 23 and up, or else a key derived from the package
 * name. Reads and removals rebuild the module named in the record. Failures are logged and
 * reported as an empty string or false.
 */
package com.belrazo.binder.ui.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.belrazo.isdk.core.MxBinderSDKDB;
import com.belrazo.util.Log;

import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class DefaultBinderSdkLock implements MxBinderSDKDB {

    private static final String TAG = DefaultBinderSdkLock.class.getSimpleName();

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Module used for every write; reads and removals pick their module from the stored version
     * field instead.
     */
    private final LockModule lockModule;

    public DefaultBinderSdkLock(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("isdk_lock", Context.MODE_PRIVATE);
        LockModule module = null;
        // The Keystore module needs API 23. If it cannot be built, for example because the
        // keystore fails to load, the package-name module is used, so lockModule is never null.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                module = new KeyStoreLockModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (module == null) {
            module = new PackageNameLockModule(context);
        }

        lockModule = module;
    }

    /**
     * Writes each entry as key=value followed by a comma. The trailing comma is discarded by split
     * in parseMap, and values must contain neither separator.
     */
    private static String encodeMap(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (String key : map.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(map.get(key));
            builder.append(",");
        }

        return builder.toString();
    }

    /**
     * NO_PADDING and NO_WRAP keep '=' and line breaks out of the output, so Base64 values survive
     * the ',' and '=' splitting in parseMap; decodeBase64 uses the same flags.
     */
    private static String encodeBase64(byte[] base64) {
        return Base64.encodeToString(base64, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Maps a stored version to the module that wrote it: "100" gives the package-name module, and
     * "200" gives the Keystore module only on API 23 and up. Any other value, including null from
     * a record without an a field, yields null.
     */
    private LockModule getModuleForVersion(String version) {
        if ("100".equals(version)) {
            try {
                return new PackageNameLockModule(context);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        if ("200".equals(version)) {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    return new KeyStoreLockModule();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Checks the record step by step and returns an empty string, never null, in each of these
     * cases: the alias is empty, nothing is stored, the version is unknown, the IV or ciphertext
     * is missing, no key is available, or decryption throws.
     */
    @Override
    public String GetDBPassFromKeyChain(String key) {
        String result = "";
        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "get cipher(alias={}) failed: empty key.", key);
        } else {
            String cipher = preferences.getString(key, null);
            if (TextUtils.isEmpty(cipher)) {
                Log.d(TAG, "get cipher(alias={}) failed: no cipher stored.", key);
            } else {
                Map<String, String> map = parseMap(cipher);
                // This local shadows the field, so decryption uses the module named in the record
                // rather than the one chosen at construction.
                LockModule lockModule = getModuleForVersion(map.get("a"));
                if (lockModule == null) {
                    Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", key);
                } else {
                    String iv = map.get("b");
                    if (TextUtils.isEmpty(iv)) {
                        Log.d(TAG, "get cipher(alias={}) failed: empty iv stored.", key);
                    } else {
                        String inputCipher = map.get("c");
                        if (TextUtils.isEmpty(inputCipher)) {
                            Log.d(TAG, "get cipher(alias={}) failed: empty value stored.", key);
                        } else {
                            SecretKey secretKey = lockModule.getKey(key);
                            if (secretKey == null) {
                                Log.d(TAG, "get cipher(alias={}) failed: empty secret key.", key);
                            } else {
                                try {
                                    // The transformation, IV handling and UTF-8 charset must match
                                    // SetDBPassToKeyChain.
                                    Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                                    IvParameterSpec ivSpec = new IvParameterSpec(
                                            decodeBase64(iv));
                                    c.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                                    byte[] plainTextBytes = c.doFinal(decodeBase64(inputCipher));
                                    result = new String(plainTextBytes, "UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        Log.d(TAG, "GetDBPassFromKeyChain(alias={}): found={}", key, !TextUtils.isEmpty(result));
        return result;
    }

    private static byte[] decodeBase64(String input) {
        return Base64.decode(input, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns false without touching storage when the alias is empty or its record has no
     * recognised version. That includes an alias with nothing stored, because parseMap(null)
     * yields an empty map. Otherwise the record is removed first, and the result reflects only the
     * module's key deletion.
     */
    @Override
    public boolean RemoveDBPassFromKeyChain(String key) {
        boolean result = false;
        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "get cipher(alias={}) failed: empty key.", key);
        } else {
            String cipher = preferences.getString(key, null);
            Map<String, String> map = parseMap(cipher);
            LockModule lockModule = getModuleForVersion(map.get("a"));
            if (lockModule == null) {
                Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", key);
            } else {
                preferences.edit().remove(key).apply();
                result = lockModule.deleteKey(key);
            }
        }

        Log.d(TAG, "RemoveDBPassFromKeyChain(alias={}): {}", key, result);
        return result;
    }

    /**
     * Splits on ',' then '=' and keeps only pieces with exactly one key and one value, so "a=" or
     * "a=b=c" are skipped. Null or empty input gives an empty map, never null, and a later
     * duplicate key overwrites an earlier one.
     */
    private static Map<String, String> parseMap(String input) {
        Map<String, String> map = new ArrayMap<>();
        if (!TextUtils.isEmpty(input)) {
            String[] testEntries = input.split(",");
            if (!(testEntries.length == 0)) {
                for (String entry : testEntries) {
                    String[] keyAndValue = entry.split("=");
                    if (keyAndValue.length == 2) {
                        map.put(keyAndValue[0], keyAndValue[1]);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Empty plaintext returns false and leaves any existing record alone. Otherwise the alias's
     * record is overwritten with the current module's version, the IV and the ciphertext. A true
     * result means only that the edit was queued with apply().
     */
    @Override
    public boolean SetDBPassToKeyChain(String key, String plainText) {
        boolean result = false;
        if ( !TextUtils.isEmpty( plainText ) ) {
            SecretKey secretKey = lockModule.getKey(key);
            if ( secretKey != null ) {
                Map<String, String> map = new ArrayMap<>();
                map.put("a", lockModule.getVersion());
                try {
                    Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    // No IV is passed, so the cipher generates one, which is read back through
                    // getIV and stored under b. Keystore keys by default reject a caller-supplied
                    // IV for encryption.
                    c.init(Cipher.ENCRYPT_MODE, secretKey);
                    map.put("b", encodeBase64(c.getIV()));

                    byte cipherText[] = c.doFinal(plainText.getBytes("UTF-8"));
                    map.put("c", encodeBase64(cipherText));
                    preferences.edit().putString(key, encodeMap(map)).apply();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "SetDBPassToKeyChain(alias={}): {}", key, result);
        return result;
    }

    /**
     * Source of the AES key for an alias; the value from getVersion is written into each record so
     * the same kind of module can be rebuilt for reading.
     */
    private interface LockModule {
        boolean deleteKey(String key);

        SecretKey getKey(String key);

        String getVersion();
    }

    /**
     * Derives the key from the package name and alias alone, so nothing is persisted and deleteKey
     * has nothing to remove.
     */
    private static class PackageNameLockModule implements LockModule {
        private final String packageName;

        PackageNameLockModule(Context context) {
            this.packageName = context.getPackageName();
        }

        @Override
        public boolean deleteKey(String key) {
            return true;
        }

        /**
         * Concatenates package name and alias, doubles the string until it has at least 16 chars,
         * and keeps the first 16, which gives a 16-byte AES key for ASCII text. For package a.b
         * and alias k: a.bk, then a.bka.bk, then a.bka.bka.bka.bk.
         */
        @Override
        public SecretKey getKey(String key) {
            StringBuilder builder = new StringBuilder();
            builder.append(packageName);
            builder.append(key);
            String initialString = builder.toString();
            while (initialString.length() < 16) {
                initialString = initialString + initialString;
            }
            initialString = initialString.substring(0, 16);
            byte[] keyBytes = initialString.getBytes();
            SecretKey key16 = new SecretKeySpec(keyBytes, "AES");
            return key16;
        }

        @Override
        public String getVersion() {
            return "100";
        }
    }

    /**
     * Keeps keys inside the Android Keystore under the alias itself; the constructor throws if the
     * keystore cannot be loaded, and both callers catch that.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static class KeyStoreLockModule implements LockModule {

        private final KeyStore keyStore;


        KeyStoreLockModule() throws Exception {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        }

        @Override
        public boolean deleteKey(String key) {
            boolean result = false;
            try {
                keyStore.deleteEntry(key);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Returns the stored entry, or generates and stores a new key when the entry is absent or
         * the lookup throws; returns null only when generation fails as well.
         */
        @Override
        public SecretKey getKey(String key) {
            SecretKey secretKey = null;
            try {
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)
                        keyStore.getEntry( key, null );
                if (secretKeyEntry != null) {
                    secretKey = secretKeyEntry.getSecretKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (secretKey == null) {
                secretKey = generateKey(key);
            }
            return secretKey;
        }

        private SecretKey generateKey(String key) {
            SecretKey key2 = null;
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // Block mode and padding must match the AES/CBC/PKCS7Padding transformation the
                // callers request, or cipher initialisation fails.
                generator.init(new KeyGenParameterSpec.Builder(key,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                key2 = generator.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return key2;
        }

        @Override
        public String getVersion() {
            return "200";
        }
    }
}
