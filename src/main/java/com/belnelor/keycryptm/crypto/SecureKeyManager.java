package com.belnelor.keycryptm.crypto;

import android.text.TextUtils;

import com.belnelor.ixSmart.util.HexUtils;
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
    private static IxKeypadManageHelper activeHelper;
    private static IxResultItem[] resultItems;
    KeypadController.ProgressHandler handler;
    KeypadController activity;
    private ArrayList history;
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

    public static void allocateResults(int size) {
        resultItems = new IxResultItem[size];
    }

    public static void initResultItem(int index) {
        resultItems[index] = new IxResultItem();
    }

    public static void setActiveHelper(IxKeypadManageHelper helper) {
        if (activeHelper != null && activeHelper != helper) {
            activeHelper.mergeResults();
        }
        activeHelper = helper;
    }

    public final void setActivity(KeypadController ctrl) {
        activity = ctrl;
    }

    public static IxResultItem[] getResultItems(IxKeypadManageHelper helper) {
        if (activeHelper == null) {
            return null;
        }
        if (helper != activeHelper) {
            return null;
        }
        return resultItems;
    }

    public final void reset() {
        handler = null;
        activeHelper = null;
    }

    public final void attachHandler(KeypadController.ProgressHandler h) {
        handler = h;
        handler.sendEmptyMessage(1);
    }

    public final void setSeedText(String text) {
        seedText = text;
    }

    public final void commitInput(String keyData, int id) {
        if (trueMessage != null) {
            trueMessage.insertKey(keyData);
        }
        activity.vibrate(id);
    }

    public final void deleteInput(int id) {
        if (trueMessage != null) {
            trueMessage.delete();
        }
        activity.vibrate(id);
    }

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

    public final int classifyInput(IxConfigureInputItem[] items, String keyData, int index, int mask, int keypadType) {
        char ch = keyData.charAt(0);
        int policy;
        if (items != null) {
            policy = items[index].getInputPolicy();
        } else {
            policy = keypadType;
        }
        // bits 0x80..0x800 take no part in the checks below
        int cleaned = policy & ~0x80 & ~0x100 & ~0x200 & ~0x400 & ~0x800;
        if (cleaned == 0) {
            return 0;
        }
        // character classes the policy does not allow
        if ((cleaned & 7) != 7) {
            if ((cleaned & 4) == 0 && isSymbol(ch)) return 4;
            if ((cleaned & 2) == 0 && isLetter(ch)) return 2;
            if ((cleaned & 1) == 0 && isDigit(ch)) return 1;
        }
        // ascending or descending runs ending with this character
        if (!isSymbol(ch)) {
            int seqLen = 0;
            if ((cleaned & 0x2000) == 0x2000) {
                seqLen = 6;
            } else if ((cleaned & 0x40) == 0x40) {
                seqLen = 4;
            } else if ((cleaned & 0x20) == 0x20) {
                seqLen = 3;
            }
            if (mask >= seqLen - 1 && history != null && !history.isEmpty()) {
                boolean match = true;
                for (int i = 0; i < seqLen - 1; i++) {
                    Character d = Character.valueOf(shiftChar(ch, -(i + 1)));
                    match = match && md5Hex(d.toString(), salt).equals(history.get(mask - (i + 1)));
                    if (seqLen - 2 == i && match) {
                        if (3 == seqLen) {
                            return 32;
                        }
                        if (4 == seqLen) {
                            return 64;
                        }
                        if (6 == seqLen) {
                            return 8192;
                        }
                    }
                }
                boolean match2 = true;
                for (int i = 0; i < seqLen - 1; i++) {
                    Character d = Character.valueOf(shiftChar(ch, i + 1));
                    match2 = match2 && md5Hex(d.toString(), salt).equals(history.get(mask - (i + 1)));
                    if (seqLen - 2 == i && match2) {
                        if (3 == seqLen) {
                            return 32;
                        }
                        if (4 == seqLen) {
                            return 64;
                        }
                        if (6 == seqLen) {
                            return 8192;
                        }
                    }
                }
            }
        }
        // repeats of the same character; inputs are kept only as salted MD5 hashes
        int count = 0;
        String currentKey = md5Hex(keyData, salt);
        if ((cleaned & 0x1000) == 0x1000
                && history != null && !history.isEmpty() && mask > 4
                && ((String) history.get(mask - 1)).equals(currentKey)
                && ((String) history.get(mask - 2)).equals(currentKey)
                && ((String) history.get(mask - 3)).equals(currentKey)
                && ((String) history.get(mask - 4)).equals(currentKey)
                && ((String) history.get(mask - 5)).equals(currentKey)) {
            count = 4096;
        } else if ((cleaned & 0x10) == 0x10
                && history != null && !history.isEmpty() && mask > 1
                && ((String) history.get(mask - 1)).equals(currentKey)
                && ((String) history.get(mask - 2)).equals(currentKey)) {
            count = 16;
        } else if ((cleaned & 8) == 8
                && history != null && !history.isEmpty()
                && ((String) history.get(mask - 1)).equals(currentKey)) {
            count = 8;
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

    public final void ensureSalt() {
        if (salt == null) {
            salt = new byte[32];
            new SecureRandom().nextBytes(salt);
        }
    }

    public final void removeHistoryAt(int index) {
        if (history != null && !history.isEmpty()) {
            history.remove(index - 1);
        }
    }

    public final void clearHistory() {
        history = null;
        salt = null;
    }

    public static void setInputTypeFor(String input, int position, int inputType) {
        if (input == null) {
            notifyInputType(inputType, position, 0);
        } else {
            if (isUpperCase(input.charAt(0))) {
                notifyInputType(inputType, position, 1024);
                return;
            }
            if (isLowerCase(input.charAt(0))) {
                notifyInputType(inputType, position, 512);
                return;
            }
            if (isDigit(input.charAt(0))) {
                notifyInputType(inputType, position, 128);
                return;
            }
            if (isSymbol(input.charAt(0))) {
                notifyInputType(inputType, position, 2048);
                return;
            }
        }
    }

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

    private static boolean isValidKeyLength(byte[] keyBytes) {
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            return false;
        }
        return true;
    }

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
