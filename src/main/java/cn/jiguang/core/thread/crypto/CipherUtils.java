/*
 * Provides symmetric encryption for strings and for framed network packets. encrypt and decrypt
 * take a 16-character key, reuse the key bytes as the IV and exchange Base64 text. encryptPacket
 * keeps a 24-byte header, encrypts the rest with a key that buildToken derives from the device id
 * or from the stored time offset, and then writes a flagged length into the first two bytes. Every
 * algorithm, transformation and charset name is read from STRINGS, which the static initializer
 * fills once. token and timeOffset are shared static state: setTimeOffset changes the key used by
 * later keyType-0 packets, and getToken reports the last derived key.
 */
package cn.jiguang.core.thread.crypto;

import android.util.Base64;

import cn.jiguang.core.info.DeviceInfo;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.util.ReflectHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密与解密
 *
 */
public final class CipherUtils {
    /**
     * Holds the names looked up by index. 0 and 1 are the transformation and charset for the
     * Base64 paths, 2 is the key algorithm for every SecretKeySpec, 3 is the token prefix, 4 is
     * the charset for packet keys, and 5 and 6 are the packet and decryptBytes transformations.
     */
    private static final String[] STRINGS;

    /**
     * Holds the last result of buildToken. It is replaced only when encryptPacket runs with
     * keyType 0 or 1.
     */
    private static String token = "";
    /**
     * Seeds the packet key when encryptPacket is called with keyType 0.
     */
    private static int timeOffset = 0;

    // 解码类中使用的字符串
    static {
        // Decodes each character in turn by XOR with one of five masks, chosen by its position mod
        // 5. Once pos reaches the length, the string is interned and stored in the next slot, and
        // step advances. Case 5 fills slot 6 and only then publishes the array to STRINGS.
        String[] decoded = new String[7];
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int mask;
                        switch (keyPos % 5) {
                            case 0:
                                mask = 81;
                                break;
                            case 1:
                                mask = 115;
                                break;
                            case 2:
                                mask = 31;
                                break;
                            case 3:
                                mask = 28;
                                break;
                            default:
                                mask = 102;
                                break;
                        }
                        buffer[pos] = (char) (mask ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            STRINGS = decoded;
                            break outer;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }

    public static String getToken() {
        return token;
    }

    /**
     * Picks a multiplier and a modulus from the last decimal digit of key, stores the digest of
     * STRINGS[3] plus the mixed number in token, and returns it. Example: key 1234 gives "34" % 10
     * = 4, so mixed = 13*1234 + 1234%96 = 16042 + 82 = 16124. A digit of 0, or a negative key such
     * as -5 (where "-5" parses to -5), falls to the default branch.
     */
    private static String buildToken(long key) {
        String keyStr = String.valueOf(key);
        int len = keyStr.length();
        // Taking the last two characters and then mod 10 leaves only the final digit for
        // non-negative keys.
        int subKey = Integer.parseInt((len >= 2) ? keyStr.substring(len - 2, len) : keyStr) % 10;
        long mixed;

        switch (subKey) {
            default:
                mixed = 8 * key + key % 74;
                break;
            case 1:
                mixed = 5 * key + key % 88;
                break;
            case 2:
                mixed = 23 * key + key % 15;
                break;
            case 3:
                mixed = 3 * key + key % 73;
                break;
            case 4:
                mixed = 13 * key + key % 96;
                break;
            case 5:
                mixed = 17 * key + key % 49;
                break;
            case 6:
                mixed = 7 * key + key % 68;
                break;
            case 7:
                mixed = 31 * key + key % 39;
                break;
            case 8:
                mixed = 29 * key + key % 41;
                break;
            case 9:
                mixed = 37 * key + key % 91;
                break;
        }

        return CipherUtils.token = DeviceUtils.digestChars(STRINGS[3] + String.valueOf(mixed));
    }

    /**
     * Returns null instead of throwing when the key is not exactly 16 characters. The same key
     * bytes serve as both key and IV, and data is encoded with the platform default charset before
     * encryption.
     */
    public static String encrypt(String data, String key)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (key.length() != 16) {
            return null;
        }
        byte[] keyBytes = toKeyBytes(key, STRINGS[1]);
        Cipher cipher = Cipher.getInstance(STRINGS[0]);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, STRINGS[2]);
        IvParameterSpec ivParameterSpec = createIv(keyBytes);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        byte[] encryptedData = cipher.doFinal(data.getBytes());
        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }

    /**
     * Builds the IV through the reflective byte[] constructor. Any reflective failure is printed
     * and yields null, which is then passed to cipher.init by the caller.
     */
    private static IvParameterSpec createIv(byte[] rawKeyData) {
        try {
            return ReflectHelper.newInstance(IvParameterSpec.class, rawKeyData, new Class[]{byte[].class});
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setTimeOffset(int timeOffset) {
        CipherUtils.timeOffset = timeOffset;
    }

    /**
     * Decrypts without an IV, using charset STRINGS[4] and transformation STRINGS[6]. Every
     * exception is swallowed, so a wrong key, bad padding or a null argument all return null.
     */
    public static byte[] decryptBytes(String key, byte[] data) {
        byte[] result = null;
        try {
            byte[] keyBytes = toKeyBytes(key, STRINGS[4]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, STRINGS[2]);
            Cipher cipher = Cipher.getInstance(STRINGS[6]);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            result = cipher.doFinal(data);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * packet must hold at least 24 bytes. A shorter one makes dataLength negative, and the array
     * allocation throws before the try block.
     */
    public static byte[] encryptPacket(byte[] packet, int keyType) {
        int dataLength = packet.length - 24;
        int headerLength = 24;

        byte[] header = new byte[headerLength];
        byte[] data = new byte[dataLength];

        System.arraycopy(packet, 0, header, 0, headerLength);
        System.arraycopy(packet, headerLength, data, 0, dataLength);

        byte[] result = null;

        // Any keyType other than 0 or 1 skips buildToken, so token keeps its previous value.
        String passwd = "";
        if (keyType == 1) {
            passwd = buildToken(DeviceInfo.getId());
        } else if (keyType == 0) {
            passwd = buildToken(timeOffset);
        }

        try {
            // Uses the same charset as decryptBytes, so a packet encrypted here with a given key
            // can be read back through decryptBytes only if STRINGS[5] and STRINGS[6] describe
            // matching transformations.
            byte[] keyBytes = toKeyBytes(passwd, STRINGS[4]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, STRINGS[2]);
            Cipher cipher = Cipher.getInstance(STRINGS[5]);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            byte[] encryptData = cipher.doFinal(data);
            int len = encryptData.length + headerLength;
            result = new byte[len];

            System.arraycopy(header, 0, result, 0, headerLength);
            System.arraycopy(encryptData, 0, result, headerLength, encryptData.length);

            len = result.length;
            // Overwrites the first two header bytes with the big-endian total length. Example: 24
            // header bytes plus 40 encrypted bytes give 64, written as 0x00 0x40 and then flagged
            // to 0x80 0x40.
            result[0] = (byte) (len >>> 8 & 0xFF);
            result[1] = (byte) (len & 0xFF);

            result[0] |= (byte) 0x80; // 32768 加密标识
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reverses encrypt with the same key and IV handling. A null key, a key that is not 16
     * characters, bad Base64 or a cipher failure all return null, and the plaintext is decoded
     * with the platform default charset.
     */
    public static String decrypt(String rawData, String key) {
        if (key != null && key.length() == 16) {

            byte[] data;
            try {

                byte[] keyBytes = toKeyBytes(key, STRINGS[1]);
                Cipher cipher = Cipher.getInstance(STRINGS[0]);
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, STRINGS[2]);
                IvParameterSpec ivParameterSpec = createIv(keyBytes);
                byte[] encrypted = Base64.decode(rawData, Base64.NO_WRAP);
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                data = cipher.doFinal(encrypted);

                return new String(data);
            } catch (Exception e) {

                return null;
            }
        }

        return null;
    }

    /**
     * Encodes the two halves of key separately and concatenates them into an array sized by the
     * character count. An odd length splits as floor and ceiling, for example 5 characters become
     * 2 + 3. If the charset yields more bytes than characters, arraycopy throws; if it yields
     * fewer, the trailing bytes stay zero.
     */
    private static byte[] toKeyBytes(String key, String encoding) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[key.length()];
        byte[] keyAByte = key.substring(0, key.length() / 2).getBytes(encoding);
        byte[] keyBByte = key.substring(key.length() / 2).getBytes(encoding);
        System.arraycopy(keyAByte, 0, keyBytes, 0, keyAByte.length);
        System.arraycopy(keyBByte, 0, keyBytes, keyAByte.length, keyBByte.length);
        return keyBytes;
    }
}
