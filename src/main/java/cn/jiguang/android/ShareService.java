package cn.jiguang.android;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

// A cross-process store of named value sets, served through ShareServiceStub and reached through ShareServiceProxy
public interface ShareService extends IInterface {

    ShareValues loadValues(String name, ShareValues values, int mode) throws RemoteException;

    boolean saveValues(String name, ShareValues values, boolean flag, int mode) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    IBinder queryService(String first, String second) throws RemoteException;
}
