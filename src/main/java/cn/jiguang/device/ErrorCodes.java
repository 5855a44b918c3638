package cn.jiguang.device;

// Texts for push-server error codes; the server's texts can't be had, so every code is unknown (null)
public class ErrorCodes {

    public static String getMessage(int code) {
        return null;
    }
}
