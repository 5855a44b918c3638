package cn.jiguang.core.helper;

import android.content.Context;

import cn.jiguang.log.Logger;

// Runs before the manifest receiver checks; nothing in the tree says what it sets up, so it only logs the call
public class ComponentInitializer {

    public static void init(Context context, boolean flag) {
        Logger.debug(ComponentInitializer.class.getSimpleName(), "init " + flag);
    }
}
