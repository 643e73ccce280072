/*
 * Holds the cipher state of one keypad input and checks each keystroke against an input policy.
 * KeyInitTask calls initTrueMessage to build an IxTrueMessage and its key; commitInput and
 * deleteInput then change it, and storeResult copies key and ciphertext into a static array that
 * getResultItems gives only to the registered helper. classifyInput compares each new character
 * with salted MD5 hashes of earlier ones rather than the characters. Static helpers decrypt stored
 * items, re-encrypt them under a new seed or hand them to a plugin.
 */
package com.belnelor.keycryptm.crypto;

import android.text.TextUtils;

import com.belnelor.ixSmart.util.HexUtils;
import com.belnelor.keycryptm.Defines;
import com.belnelor.keycryptm.IxConfigureInputItem;
import com.belnelor.keycryptm.IxKeypadManageHelper;
import com.belnelor.keycryptm.IxResultItem;
import com.belnelor.keycryptm.plugins.IxCryptoPlugin;
import com.belnelor.truemessage.CryptoBuffer;
import com.belnelor.truemessage.IxTrueMessage;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

public final class SecureKeyManager {
    /**
     * Static, so all instances share one helper and one result array.
     */
    private static IxKeypadManageHelper activeHelper;
    private static IxResultItem[] resultItems;
    /**
     * Package-private so KeyInitTask can reach the handler and controller.
     */
    KeypadController.ProgressHandler handler;
    KeypadController activity;
    /**
     * Salted hex MD5 strings, one per accepted character in typing order; classifyInput reads them
     * at mask-1, mask-2 and so on.
     */
    private ArrayList history;
    /**
     * 32 random bytes made once by ensureSalt; while null, md5Hex hashes the bare character.
     */
    private byte[] salt;
    public boolean keyReady;
    private int count;
    private int step;
    private IxTrueMessage trueMessage;
    private String seedText;

    public SecureKeyManager() {
        keyReady = false;
        count = 0;
        step = 1;
    }

    /**
     * Does nothing while keyReady is false and ignores an index past the end of the shared array.
     * The stored length is the hex ciphertext length over 64, so 192 characters record 3.
     */
    public final void storeResult(int index) {
        if (!keyReady) {
            return;
        }
        String key = trueMessage.buildKey();
        String data = trueMessage.build();
        int len = data.length() / 64;
        if (resultItems.length > index) {
            resultItems[index] = new IxResultItem(key, data, len);
        }
    }

    // 현재 입력의 암호문과 키 (직접 실행된 IxCustomInputActivity가 결과로 돌려준다)
    public final byte[] getEncData() {
        return HexUtils.toByteArray(trueMessage.build());
    }

    public final byte[] getKey() {
        return HexUtils.toByteArray(trueMessage.buildKey());
    }

    /**
     * Discards earlier results for every instance, leaving size null slots.
     */
    public static void allocateResults(int size) {
        resultItems = new IxResultItem[size];
    }

    public static void initResultItem(int index) {
        resultItems[index] = new IxResultItem();
    }

    /**
     * Only a switch to a different helper runs mergeResults on the old one.
     */
    public static void setActiveHelper(IxKeypadManageHelper helper) {
        if (activeHelper != null && activeHelper != helper) {
            activeHelper.mergeResults();
        }
        activeHelper = helper;
    }

    public final void setActivity(KeypadController ctrl) {
        activity = ctrl;
    }

    /**
     * Gives the shared array itself, not a copy, and only to the registered helper; any other
     * caller gets null.
     */
    public static IxResultItem[] getResultItems(IxKeypadManageHelper helper) {
        if (activeHelper == null) {
            return null;
        }
        if (helper != activeHelper) {
            return null;
        }
        return resultItems;
    }

    /**
     * Unregisters the static helper for all instances without calling mergeResults.
     */
    public final void reset() {
        handler = null;
        activeHelper = null;
    }

    /**
     * Message 1 goes out at once; KeyInitTask sends message 0 after a successful key setup.
     */
    public final void attachHandler(KeypadController.ProgressHandler h) {
        handler = h;
        handler.sendEmptyMessage(1);
    }

    public final void setSeedText(String text) {
        seedText = text;
    }

    /**
     * The key is added only after initTrueMessage has built the cipher state, but vibration
     * happens either way, so setActivity must be called first.
     */
    public final void commitInput(String keyData, int vibrationMs) {
        if (trueMessage != null) {
            trueMessage.insertKey(keyData);
        }
        activity.vibrate(vibrationMs);
    }

    public final void deleteInput(int vibrationMs) {
        if (trueMessage != null) {
            trueMessage.delete();
        }
        activity.vibrate(vibrationMs);
    }

    /**
     * A non-empty seed uses IxTrueMessage(1, seed), printing and failing on any exception; an
     * empty or null one uses IxTrueMessage(0). genKey must then succeed. On false, KeyInitTask
     * starts InitFailureTask.
     */
    final boolean initTrueMessage() {
        if (!TextUtils.isEmpty(seedText)) {
            try {
                trueMessage = new IxTrueMessage(1, seedText);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            trueMessage = new IxTrueMessage(0);
        }
        if (!trueMessage.genKey()) {
            return false;
        }
        return true;
    }

    /**
     * Calls onInitializing(boolean) on the active helper through reflection; with no helper, a
     * missing method or an error thrown, nothing happens.
     */
    public static void notifyInitializing(boolean flag) {
        Object m;
        if ((m = getReflectTarget()) != null) {
            try {
                m.getClass().getMethod("onInitializing", boolean.class).invoke(m, flag);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Returns 0 to accept the character, or the Defines flag of the first rule it breaks: class,
     * then run, then repeat. The policy is the one from items[index] when items is non-null, else
     * defaultPolicy; mask is the count of earlier characters. Only a character that passes every
     * check is hashed into history.
     */
    public final int classifyInput(IxConfigureInputItem[] items, String keyData, int index, int mask, int defaultPolicy) {
        char ch = keyData.charAt(0);
        int policy;
        if (items != null) {
            policy = items[index].getInputPolicy();
        } else {
            policy = defaultPolicy;
        }
        // bits 0x80..0x800 take no part in the checks below
        int cleaned = policy & ~Defines.CHECK_HAS_NUMBER & ~Defines.CHECK_HAS_ALPHABET & ~Defines.CHECK_HAS_ALPHABET_LOW & ~Defines.CHECK_HAS_ALPHABET_UPPER & ~Defines.CHECK_HAS_SPECIAL;
        // No rule bits left: accepted, and the character is not added to history.
        if (cleaned == 0) {
            return 0;
        }
        // character classes the policy does not allow
        if ((cleaned & Defines.CHECKRULE_ALLOW_ALL) != Defines.CHECKRULE_ALLOW_ALL) {
            if ((cleaned & Defines.CHECKRULE_ALLOW_SPECIAL) == 0 && isSymbol(ch)) return Defines.CHECKRULE_ALLOW_SPECIAL;
            if ((cleaned & Defines.CHECKRULE_ALLOW_ALPHABET) == 0 && isLetter(ch)) return Defines.CHECKRULE_ALLOW_ALPHABET;
            if ((cleaned & Defines.CHECKRULE_ALLOW_NUMBER) == 0 && isDigit(ch)) return Defines.CHECKRULE_ALLOW_NUMBER;
        }
        // ascending or descending runs ending with this character
        if (!isSymbol(ch)) {
            int seqLen = 0;
            // The longest flagged length wins; none flagged leaves 0 and the loops do nothing.
            if ((cleaned & Defines.CHECK_POLICY_CONTINUOUS_6CHARS) == Defines.CHECK_POLICY_CONTINUOUS_6CHARS) {
                seqLen = 6;
            } else if ((cleaned & Defines.CHECK_POLICY_CONTINUOUS_4CHARS) == Defines.CHECK_POLICY_CONTINUOUS_4CHARS) {
                seqLen = 4;
            } else if ((cleaned & Defines.CHECK_POLICY_CONTINUOUS_3CHARS) == Defines.CHECK_POLICY_CONTINUOUS_3CHARS) {
                seqLen = 3;
            }
            // Earlier characters are rebuilt by shifting ch within its class, then salted, hashed
            // and compared with history, because only hashes are stored.
            if (mask >= seqLen - 1 && history != null && !history.isEmpty()) {
                boolean ascendingRun = true;
                // Ascending: for '3' with length 3, history must end with hashes of '1' then '2'.
                // Wrapping makes '8','9','0' a run too.
                for (int i = 0; i < seqLen - 1; i++) {
                    Character d = Character.valueOf(shiftChar(ch, -(i + 1)));
                    ascendingRun = ascendingRun && md5Hex(d.toString(), salt).equals(history.get(mask - (i + 1)));
                    if (seqLen - 2 == i && ascendingRun) {
                        if (3 == seqLen) {
                            return Defines.CHECK_POLICY_CONTINUOUS_3CHARS;
                        }
                        if (4 == seqLen) {
                            return Defines.CHECK_POLICY_CONTINUOUS_4CHARS;
                        }
                        if (6 == seqLen) {
                            return Defines.CHECK_POLICY_CONTINUOUS_6CHARS;
                        }
                    }
                }
                boolean descendingRun = true;
                // Descending: for 'c' with length 3 the field must end in 'e','d'; wrapping makes
                // 'b','a','z' a run.
                for (int i = 0; i < seqLen - 1; i++) {
                    Character d = Character.valueOf(shiftChar(ch, i + 1));
                    descendingRun = descendingRun && md5Hex(d.toString(), salt).equals(history.get(mask - (i + 1)));
                    if (seqLen - 2 == i && descendingRun) {
                        if (3 == seqLen) {
                            return Defines.CHECK_POLICY_CONTINUOUS_3CHARS;
                        }
                        if (4 == seqLen) {
                            return Defines.CHECK_POLICY_CONTINUOUS_4CHARS;
                        }
                        if (6 == seqLen) {
                            return Defines.CHECK_POLICY_CONTINUOUS_6CHARS;
                        }
                    }
                }
            }
        }
        // repeats of the same character; inputs are kept only as salted MD5 hashes
        int count = 0;
        String currentKey = md5Hex(keyData, salt);
        // Tried from the longest rule down: a rule fires when that many latest characters, the new
        // one included, hash alike. With only DUPLICATED_3CHAR set, 'a' after 'a','a' is rejected.
        if ((cleaned & Defines.CHECK_POLICY_DUPLICATED_6CHAR) == Defines.CHECK_POLICY_DUPLICATED_6CHAR
                && history != null && !history.isEmpty() && mask > 4
                && ((String) history.get(mask - 1)).equals(currentKey)
                && ((String) history.get(mask - 2)).equals(currentKey)
                && ((String) history.get(mask - 3)).equals(currentKey)
                && ((String) history.get(mask - 4)).equals(currentKey)
                && ((String) history.get(mask - 5)).equals(currentKey)) {
            count = Defines.CHECK_POLICY_DUPLICATED_6CHAR;
        } else if ((cleaned & Defines.CHECK_POLICY_DUPLICATED_3CHAR) == Defines.CHECK_POLICY_DUPLICATED_3CHAR
                && history != null && !history.isEmpty() && mask > 1
                && ((String) history.get(mask - 1)).equals(currentKey)
                && ((String) history.get(mask - 2)).equals(currentKey)) {
            count = Defines.CHECK_POLICY_DUPLICATED_3CHAR;
        } else if ((cleaned & Defines.CHECK_POLICY_DUPLICATED_2CHAR) == Defines.CHECK_POLICY_DUPLICATED_2CHAR
                && history != null && !history.isEmpty()
                && ((String) history.get(mask - 1)).equals(currentKey)) {
            count = Defines.CHECK_POLICY_DUPLICATED_2CHAR;
        }
        if (count > 0) {
            return count;
        }
        if (history == null) {
            ensureHistory();
        }
        history.add(currentKey);
        return 0;
    }

    /**
     * Moves c by offset inside its digit, upper or lower range, wrapping once: '0'-1 is '9', 'a'-1
     * is 'z'. Other characters come back unchanged. One wrap is enough while the offset stays
     * under the range size; callers use at most 5.
     */
    private static char shiftChar(char c, int offset) {
        int lo, hi, range;
        if (isDigit(c)) {
            lo = 48; hi = 57; range = 10;
        } else if (c >= 'A' && c <= 'Z') {
            lo = 65; hi = 90; range = 26;
        } else if (c >= 'a' && c <= 'z') {
            lo = 97; hi = 122; range = 26;
        } else {
            return c;
        }
        char result = (char) (c + offset);
        if (result < lo) result = (char) (result + range);
        if (result > hi) result = (char) (result - range);
        return result;
    }

    /**
     * Anything outside ASCII letters and digits counts, spaces and non-ASCII letters included.
     */
    private static boolean isSymbol(char c) {
        if (!isLetter(c) && !isDigit(c)) {
            return true;
        }
        return false;
    }

    private static boolean isDigit(char c) {
        if (c >= '0' && '9' >= c) {
            return true;
        }
        return false;
    }

    private static boolean isLetter(char c) {
        if (isLowerCase(c)) {
            return true;
        }
        if (isUpperCase(c)) {
            return true;
        }
        return false;
    }

    private static boolean isLowerCase(char c) {
        if (c >= 'a' && 'z' >= c) {
            return true;
        }
        return false;
    }

    private static boolean isUpperCase(char c) {
        if (c >= 'A' && 'Z' >= c) {
            return true;
        }
        return false;
    }

    private static Object getReflectTarget() {
        if (activeHelper != null) {
            return activeHelper;
        }
        return null;
    }

    /**
     * Hashes the input's default-charset bytes then the salt, so a changed salt makes old history
     * entries unmatchable. Returns null if MD5 is unavailable.
     */
    private static String md5Hex(String input, byte[] saltBytes) {
        try {
            MessageDigest md;
            (md = MessageDigest.getInstance("MD5")).update(input.getBytes());
            if (saltBytes != null) {
                md.update(saltBytes);
            }
            return HexUtils.toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public final void ensureHistory() {
        if (history == null) {
            history = new ArrayList();
        }
    }

    /**
     * Keeps an existing salt so hashes already in history stay comparable.
     */
    public final void ensureSalt() {
        if (salt == null) {
            salt = new byte[32];
            new SecureRandom().nextBytes(salt);
        }
    }

    /**
     * index is one-based: index 3 removes history.get(2).
     */
    public final void removeHistoryAt(int index) {
        if (history != null && !history.isEmpty()) {
            history.remove(index - 1);
        }
    }

    /**
     * The salt goes with the history, since old hashes only match under it.
     */
    public final void clearHistory() {
        history = null;
        salt = null;
    }

    /**
     * Sends the active helper the class of the input's first character as a CHECK_HAS flag, upper
     * case tested first, or 0 for null input.
     */
    public static void setInputTypeFor(String input, int position, int fieldIndex) {
        if (input == null) {
            notifyInputType(fieldIndex, position, 0);
        } else {
            if (isUpperCase(input.charAt(0))) {
                notifyInputType(fieldIndex, position, Defines.CHECK_HAS_ALPHABET_UPPER);
                return;
            }
            if (isLowerCase(input.charAt(0))) {
                notifyInputType(fieldIndex, position, Defines.CHECK_HAS_ALPHABET_LOW);
                return;
            }
            if (isDigit(input.charAt(0))) {
                notifyInputType(fieldIndex, position, Defines.CHECK_HAS_NUMBER);
                return;
            }
            if (isSymbol(input.charAt(0))) {
                notifyInputType(fieldIndex, position, Defines.CHECK_HAS_SPECIAL);
                return;
            }
        }
    }

    /**
     * Reflective setForInputType(int, int, int) call; errors and a missing helper are ignored.
     */
    private static void notifyInputType(int flashIndex, int position, int value) {
        Object m;
        if ((m = getReflectTarget()) != null) {
            try {
                m.getClass().getMethod("setForInputType", Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(m, flashIndex, position, value);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Null for a missing item, key or data, or a key that is not 16, 24 or 32 bytes; otherwise
     * CryptoBuffer's plaintext.
     */
    public static String decryptItem(IxResultItem r) {
        if (r == null) {
            return null;
        }
        String key = r.getKey();
        String data = r.getEncData();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] keyBytes = HexUtils.toByteArray(key);
        byte[] cipherBytes = HexUtils.toByteArray(data);
        if (!isValidKeyLength(keyBytes)) {
            return null;
        }
        return CryptoBuffer.getPlainText(cipherBytes, keyBytes);
    }

    /**
     * Decrypts, passes the plain bytes to the plugin, then zero-fills the plain, key and cipher
     * buffers. The result keeps the original length, has no key, and carries the plugin's master
     * key.
     */
    public static IxResultItem encryptItemWithPlugin(IxResultItem r, IxCryptoPlugin plugin) {
        if (plugin == null || r == null) {
            return null;
        }
        String key = r.getKey();
        String data = r.getEncData();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] keyBytes = HexUtils.toByteArray(key);
        byte[] cipherBytes = HexUtils.toByteArray(data);
        if (!isValidKeyLength(keyBytes)) {
            return null;
        }
        byte[] plainBytes = CryptoBuffer.getPlain(cipherBytes, keyBytes);
        String encrypted = plugin.encrypt(plainBytes);
        Arrays.fill(plainBytes, (byte) 0);
        Arrays.fill(keyBytes, (byte) 0);
        Arrays.fill(cipherBytes, (byte) 0);
        return new IxResultItem(null, encrypted, r.getEncDataLen(), plugin.getMasterKey());
    }

    /**
     * Feeds each of the encDataLen stored characters, decrypted one by one and zeroed right after,
     * into a fresh IxTrueMessage seeded with newSeedText. The new length is recomputed at 64 hex
     * characters per entry, as storeResult does; any exception yields null.
     */
    public static IxResultItem reencryptItem(IxResultItem r, String newSeedText) {
        if (r == null || TextUtils.isEmpty(newSeedText)) {
            return null;
        }
        String key = r.getKey();
        String data = r.getEncData();
        int encDataLen = r.getEncDataLen();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] keyBytes = HexUtils.toByteArray(key);
        byte[] cipherBytes = HexUtils.toByteArray(data);
        if (!isValidKeyLength(keyBytes)) {
            return null;
        }
        try {
            IxTrueMessage tm;
            if (!(tm = new IxTrueMessage(1, newSeedText)).genKey()) {
                return null;
            }
            for (int i = 0; i < encDataLen; i++) {
                byte[] p = CryptoBuffer.getPlain(cipherBytes, keyBytes, i);
                tm.insertKey(p);
                Arrays.fill(p, (byte) 0);
            }
            Arrays.fill(keyBytes, (byte) 0);
            Arrays.fill(cipherBytes, (byte) 0);
            String newEnc = tm.build();
            String newKey = tm.buildKey();
            return new IxResultItem(newKey, newEnc, newEnc.length() / 64);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same checks as decryptItem but returns raw bytes, which this method does not zero.
     */
    public static byte[] decryptItemBytes(IxResultItem r) {
        if (r == null) {
            return null;
        }
        String key = r.getKey();
        String data = r.getEncData();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] keyBytes = HexUtils.toByteArray(key);
        byte[] cipherBytes = HexUtils.toByteArray(data);
        if (!isValidKeyLength(keyBytes)) {
            return null;
        }
        return CryptoBuffer.getPlain(cipherBytes, keyBytes);
    }

    /**
     * A 64-character hex key decodes to 32 bytes and passes.
     */
    private static boolean isValidKeyLength(byte[] keyBytes) {
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            return false;
        }
        return true;
    }

    /**
     * Fisher–Yates shuffle of 0 to size-1: step i swaps i with a random position from i to the
     * end. For size 3, draws of 2 then 0 turn [0,1,2] into [2,1,0] and then keep it.
     */
    public static int[] shuffledIndices(int size) {
        int[] indices = new int[size];
        SecureRandom rng = null;
        try {
            rng = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
        }
        for (int i = 0; i < size; i++) {
            indices[i] = i;
        }
        for (int i = 0; i < size; i++) {
            int j = i + rng.nextInt(size - i);
            int tmp = indices[i];
            indices[i] = indices[j];
            indices[j] = tmp;
        }
        return indices;
    }
}
