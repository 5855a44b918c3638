package cn.jiguang.core.common;

// The signature put into session reports; nothing in the tree stores one, so it reads as null
public class SignatureUtils {

    public static String getSignature() {
        return cn.jiguang.core.data.SignatureUtils.getSignature(null);
    }
}
