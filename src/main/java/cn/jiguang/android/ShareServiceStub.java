/*
 * Server side of the same Binder interface. It registers itself under the descriptor, and
 * asInterface gives callers either the local object or a ShareServiceProxy. onTransact uses the
 * transaction code to unmarshal the arguments in the proxy's write order and call the abstract
 * method a subclass implements. It then writes a no-exception header and the result.
 */
package cn.jiguang.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class ShareServiceStub
  extends Binder
  implements ShareService
{
  private static final String DESCRIPTOR;
  
  public ShareServiceStub()
  {
    // Registering under DESCRIPTOR lets queryLocalInterface return this object directly to callers
    // in the same process.
    attachInterface(this, DESCRIPTOR);
  }
  
  public static ShareService asInterface(IBinder binder)
  {
    ShareService service;
    // A null binder gives null; a local match skips parceling, and anything else is wrapped in a
    // proxy.
    if (binder == null)
    {
      service = null;
    }
    else
    {
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if ((local != null) && ((local instanceof ShareService))) {
        service = (ShareService)local;
      } else {
        service = new ShareServiceProxy(binder);
      }
    }
    return service;
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
    switch (code)
    {
    case 1: 
      // Rejects the request with a SecurityException if its interface token differs from
      // DESCRIPTOR.
      data.enforceInterface(DESCRIPTOR);
      String name = data.readString();
      ShareValues values = null;
      if (data.readInt() != 0) {
        values = ShareValues.CREATOR.createFromParcel(data);
      }
      int mode = data.readInt();
      ShareValues loaded = loadValues(name, values, mode);
      // The no-exception header must come before the result, because the proxy calls readException
      // before reading.
      reply.writeNoException();
      if (loaded != null)
      {
        reply.writeInt(1);
        // The PARCELABLE_WRITE_RETURN_VALUE flag marks the object as a return value rather than an
        // argument.
        loaded.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
      {
        reply.writeInt(0);
      }
      break;
    case 2: 
      data.enforceInterface(DESCRIPTOR);
      String saveName = data.readString();
      ShareValues toSave = null;
      if (data.readInt() != 0) {
        toSave = ShareValues.CREATOR.createFromParcel(data);
      }
      boolean flag = data.readInt() != 0;
      int saveMode = data.readInt();
      boolean saved = saveValues(saveName, toSave, flag, saveMode);
      reply.writeNoException();
      reply.writeInt(saved ? 1 : 0);
      break;
    case 3: 
      data.enforceInterface(DESCRIPTOR);
      boolean enabled = isEnabled();
      reply.writeNoException();
      reply.writeInt(enabled ? 1 : 0);
      break;
    case 4: 
      data.enforceInterface(DESCRIPTOR);
      // Java evaluates arguments left to right, so the two strings are read in the proxy's order:
      // first, then second.
      IBinder service = queryService(data.readString(), data.readString());
      reply.writeNoException();
      reply.writeStrongBinder(service);
      break;
    // interface descriptor query
    case IBinder.INTERFACE_TRANSACTION: 
      reply.writeString(DESCRIPTOR);
      break;
    default: 
      // Other codes go to Binder's own handling, and its boolean tells the caller whether the code
      // was recognised.
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
  
  static
  {
    DESCRIPTOR = "".intern();
  }
}
