/*
 * Keeps one wake lock reference in a process-wide singleton; get and set synchronize on it. It
 * only stores the reference and never acquires or releases the lock.
 */
package cn.jiguang.core.runtime;

import android.os.PowerManager;

// Holds the SDK's wake lock
public class WakeLockHolder {
    private static final WakeLockHolder instance = new WakeLockHolder();
    private PowerManager.WakeLock wakeLock;

    public static WakeLockHolder getInstance() {
        return instance;
    }

    public synchronized PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public synchronized void setWakeLock(PowerManager.WakeLock lock) {
        wakeLock = lock;
    }
}
