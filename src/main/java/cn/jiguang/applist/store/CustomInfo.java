package cn.jiguang.applist.store;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

// App-defined extra fields of the crash report; the app defines none
public class CustomInfo {

    public static Map<String, String> collect(Context context) {
        return new HashMap<String, String>();
    }
}
