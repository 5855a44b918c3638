package cn.jiguang.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ShareServiceProxy
  implements ShareService
{
  private static final String DESCRIPTOR = "".intern();
  private IBinder remote;
  
  ShareServiceProxy(IBinder paramIBinder)
  {
    this.remote = paramIBinder;
  }
  
  public final IBinder asBinder()
  {
    return this.remote;
  }
  
  public final IBinder queryService(String paramString1, String paramString2)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken(DESCRIPTOR);
      localParcel1.writeString(paramString1);
      localParcel1.writeString(paramString2);
      this.remote.transact(4, localParcel1, localParcel2, 0);
      localParcel2.readException();
      IBinder localIBinder = localParcel2.readStrongBinder();
      return localIBinder;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
  
  public final ShareValues loadValues(String paramString, ShareValues paramShareValues, int paramInt)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken(DESCRIPTOR);
      localParcel1.writeString(paramString);
      if (paramShareValues != null)
      {
        localParcel1.writeInt(1);
        paramShareValues.writeToParcel(localParcel1, 0);
      }
      else
      {
        localParcel1.writeInt(0);
      }
      localParcel1.writeInt(paramInt);
      this.remote.transact(1, localParcel1, localParcel2, 0);
      localParcel2.readException();
      ShareValues localShareValues1;
      if (localParcel2.readInt() != 0) {
        localShareValues1 = ShareValues.CREATOR.createFromParcel(localParcel2);
      } else {
        localShareValues1 = null;
      }
      return localShareValues1;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
  
  public final boolean isEnabled()
    throws RemoteException
  {
    boolean bool = false;
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken(DESCRIPTOR);
      this.remote.transact(3, localParcel1, localParcel2, 0);
      localParcel2.readException();
      int i = localParcel2.readInt();
      if (i != 0) {
        bool = true;
      }
      return bool;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
  
  public final boolean saveValues(String paramString, ShareValues paramShareValues, boolean paramBoolean, int paramInt)
    throws RemoteException
  {
    boolean bool1 = true;
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken(DESCRIPTOR);
      localParcel1.writeString(paramString);
      if (paramShareValues != null)
      {
        localParcel1.writeInt(1);
        paramShareValues.writeToParcel(localParcel1, 0);
      }
      else
      {
        localParcel1.writeInt(0);
      }
      localParcel1.writeInt(paramBoolean ? 1 : 0);
      localParcel1.writeInt(paramInt);
      this.remote.transact(2, localParcel1, localParcel2, 0);
      localParcel2.readException();
      int j = localParcel2.readInt();
      if (j != 0) {
        return bool1;
      }
      boolean bool2 = false;
      return bool2;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
