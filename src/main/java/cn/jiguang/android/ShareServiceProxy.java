/*
 * Client side of a Binder interface for loading and saving ShareValues, checking whether the
 * service is enabled, and looking up a service binder. Each call takes a request and a reply
 * Parcel from the pool and writes the interface token followed by its arguments. It then sends a
 * numbered transaction to the remote binder and rethrows any error the remote side reported.
 * Finally it reads the result back and recycles both parcels. The argument order and codes must
 * match the branches of ShareServiceStub.onTransact.
 */
package cn.jiguang.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ShareServiceProxy
  implements ShareService
{
  /**
   * Written first into every request, and the stub's enforceInterface compares it with its own
   * descriptor.
   */
  private static final String DESCRIPTOR = "".intern();
  private IBinder remote;
  
  ShareServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }
  
  public final IBinder asBinder()
  {
    return this.remote;
  }
  
  public final IBinder queryService(String first, String second)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(first);
      data.writeString(second);
      // Code 4 selects the stub's queryService branch, and flags 0 makes this a blocking call that
      // waits for the reply.
      this.remote.transact(4, data, reply, 0);
      // Rethrows an exception the remote side wrote into the reply, before any result is read.
      reply.readException();
      return reply.readStrongBinder();
    }
    finally
    {
      // Recycling in finally returns both parcels to the pool even when transact or readException
      // throws.
      reply.recycle();
      data.recycle();
    }
  }
  
  public final ShareValues loadValues(String name, ShareValues values, int mode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(name);
      // A nullable Parcelable travels as a marker int: 1 followed by its body, or 0 alone, so a
      // null argument arrives as null.
      if (values != null)
      {
        data.writeInt(1);
        values.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      // Mode must follow the values block, because the stub reads the fields in exactly this
      // order.
      data.writeInt(mode);
      this.remote.transact(1, data, reply, 0);
      reply.readException();
      ShareValues result;
      // The reply uses the same presence marker, and 0 yields a null result.
      if (reply.readInt() != 0) {
        result = ShareValues.CREATOR.createFromParcel(reply);
      } else {
        result = null;
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public final boolean isEnabled()
    throws RemoteException
  {
    boolean enabled = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      this.remote.transact(3, data, reply, 0);
      reply.readException();
      if (reply.readInt() != 0) {
        enabled = true;
      }
      return enabled;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public final boolean saveValues(String name, ShareValues values, boolean flag, int mode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(name);
      if (values != null)
      {
        data.writeInt(1);
        values.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      // A boolean travels as the int 1 or 0, and the stub treats any nonzero value as true.
      data.writeInt(flag ? 1 : 0);
      data.writeInt(mode);
      // Code 2 selects the stub's save branch.
      this.remote.transact(2, data, reply, 0);
      reply.readException();
      if (reply.readInt() != 0) {
        return true;
      }
      return false;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
