/*
 * Static helpers that turn strings into encrypted, hashed or Base64 text and back, plus a
 * byte-level unscrambler. The RSA pair unwraps a Base64-wrapped PEM key through RsaKeyFromPem
 * before building the key, and the DES pair falls back to the IV held in Default. The cipher and
 * digest methods print any exception and return null, so callers must check for null.
 */
package com.zallabex.phone.Base;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Security {

    /**
     * Encrypts the UTF-8 bytes of content with an X.509 public key. The key text is Base64 of the
     * whole PEM, so it is decoded twice: once for the armor, once for the body. The result is
     * Base64 with no line breaks.
     */
    public static String RsaEncrypt(String content, String publickey) {
        try {
            byte[] keyBytes = fromBase64ToByteArray(RsaKeyFromPem(publickey));
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(content.getBytes("utf-8")), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirror of RsaEncrypt: the key is a PKCS#8 private key given the same way, content is Base64
     * ciphertext, and the plaintext bytes are read with the platform default charset.
     */
    public static String RsaDecrypt(String content, String privatekey) {
        try {
            byte[] keyBytes = fromBase64ToByteArray(RsaKeyFromPem(privatekey));
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextData = cipher.doFinal(fromBase64ToByteArray(content));
            return new String(plainTextData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the Base64 PEM text and drops lines starting with '-' (the BEGIN and END lines). It
     * joins the body lines with '\r'. On a failure, the text gathered so far is returned.
     */
    private static String RsaKeyFromPem(String key) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] pem = fromBase64ToByteArray(key);
            ByteArrayInputStream byteArray = new ByteArrayInputStream(pem);
            BufferedReader br = new BufferedReader(new InputStreamReader(byteArray));
            String readLine = null;
            while ((readLine = br.readLine()) != null) {
                if (readLine.charAt(0) == '-') {
                    continue;
                } else {
                    sb.append(readLine);
                    sb.append('\r');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns 32 lowercase hex digits of the default-charset bytes. Masking with 0xFF maps each
     * byte to 0..255, and one-digit values get a leading zero: 0x0A becomes 0a, -1 becomes ff.
     */
    public static String GetMD5(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes());
            byte[] m = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < m.length; i++) {
                if (Integer.toHexString(0xFF & m[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & m[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & m[i]));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the IV from Default, the same one DesDecrypt(String, String) uses, so the two short
     * forms round-trip.
     */
    public static String DesEncrypt(String content, String key) {
        return DesEncrypt(content, key, Default.DesIV);
    }

    /**
     * Key bytes come from the platform default charset. PKCS5 pads to whole 8-byte blocks, so 5
     * bytes become 8 and 8 become 16. The ciphertext is returned as single-line Base64.
     */
    public static String DesEncrypt(String content, String key, byte[] iv) {
        try {
            SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            if (iv == null) {
                cipher.init(Cipher.ENCRYPT_MODE, skey);
            } else {
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec);
            }
            return Base64.encodeToString(cipher.doFinal(content.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String DesDecrypt(String content, String key) {
        return DesDecrypt(content, key, Default.DesIV);
    }

    /**
     * Content must be Base64 ciphertext made with the same key bytes and IV. The unpadded bytes
     * are read with the platform default charset.
     */
    public static String DesDecrypt(String content, String key, byte[] iv) {
        try {
            byte[] encrypted = Base64.decode(content, Base64.DEFAULT);
            SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            if (iv == null) {
                cipher.init(Cipher.DECRYPT_MODE, skey);
            } else {
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, skey, ivSpec);
            }
            byte decryptedData[] = cipher.doFinal(encrypted);
            return new String(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64.CRLF output is wrapped into lines ending in \r\n, unlike the single-line cipher
     * output.
     */
    public static String toBase64FromString(String content) {
        return Base64.encodeToString(content.getBytes(), Base64.CRLF);
    }

    public static String toBase64FromNSData(byte[] content) {
        return Base64.encodeToString(content, Base64.CRLF);
    }

    public static String fromBase64ToString(String content) {
        return new String(Base64.decode(content, Base64.DEFAULT));
    }

    public static byte[] fromBase64ToByteArray(String content) {
        return Base64.decode(content, Base64.DEFAULT);
    }

    /**
     * The last 9 bytes of data form a trailer: bytes length-9 to length-2 are an 8-byte key, and
     * the final byte is a flag. Each output byte is an input byte minus key[i mod 8], cast back to
     * a byte. data needs at least 9 bytes.
     */
    public static byte[] QSDecrypt(byte[] data) {
        byte[] arr = new byte[8];
        int i;
        for (i = 0; i < 8; i++) {
            arr[i] = data[data.length - 9 + i];
        }
        int index = 0;
        byte[] ndata;
        // With flag 0, the payload is everything before the trailer: 20 bytes give key
        // data[11..18] and 11 output bytes.
        if (data[data.length - 1] == 0) {
            ndata = new byte[data.length - 9];
            for (i = 0; i < ndata.length; i++) {
                ndata[i] = (byte) (data[i] - arr[index]);
                if (++index == 8) index = 0;
            }
        } else {
            // Otherwise the signed byte before the key, divided by 64 with truncation, picks how
            // many bytes before it hold the length, high byte farthest from the end. The payload
            // is then read from offset 650. A type that matches no case leaves len at 0, giving an
            // empty array.
            int type = data[data.length - 10];
            type = type / 64;
            int len = 0;
            switch (type) {
                case 0:
                    len = data[data.length - 11];
                    break;
                case 1:
                    len = data[data.length - 11] + data[data.length - 12] * 256;
                    break;
                case 2:
                    len = data[data.length - 11] + data[data.length - 12] * 256 + data[data.length - 13] * 256 * 256;
                    break;
                case 3:
                    len = data.length - 650 - 10;
                    break;
            }
            ndata = new byte[len];
            for (i = 0; i < ndata.length; i++) {
                ndata[i] = (byte) (data[i + 650] - arr[index]);
                if (++index == 8) index = 0;
            }

        }
        return ndata;
    }

}
