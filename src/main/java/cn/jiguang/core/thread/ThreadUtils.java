package cn.jiguang.core.thread;

public class ThreadUtils {

    // the current thread's name and id
    public static String getThreadInfo() {
        Thread thread = Thread.currentThread();
        return thread.getName() + "_" + thread.getId();
    }
}
