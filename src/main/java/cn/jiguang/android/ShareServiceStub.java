package cn.jiguang.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ShareServiceStub
  extends Binder
  implements ShareService
{
  private static final String DESCRIPTOR;
  
  public ShareServiceStub()
  {
    attachInterface(this, DESCRIPTOR);
  }
  
  public static ShareService asInterface(IBinder paramIBinder)
  {
    ShareService localShareService;
    if (paramIBinder == null)
    {
      localShareService = null;
    }
    else
    {
      IInterface localIInterface = paramIBinder.queryLocalInterface(DESCRIPTOR);
      if ((localIInterface != null) && ((localIInterface instanceof ShareService))) {
        localShareService = (ShareService)localIInterface;
      } else {
        localShareService = new ShareServiceProxy(paramIBinder);
      }
    }
    return localShareService;
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean bool = true;
    switch (paramInt1)
    {
    case 1: 
      paramParcel1.enforceInterface(DESCRIPTOR);
      String str2 = paramParcel1.readString();
      ShareValues localShareValues2 = null;
      if (paramParcel1.readInt() != 0) {
        localShareValues2 = ShareValues.CREATOR.createFromParcel(paramParcel1);
      }
      int j = paramParcel1.readInt();
      ShareValues localShareValues3 = loadValues(str2, localShareValues2, j);
      paramParcel2.writeNoException();
      if (localShareValues3 != null)
      {
        paramParcel2.writeInt(1);
        localShareValues3.writeToParcel(paramParcel2, 1);
      }
      else
      {
        paramParcel2.writeInt(0);
      }
      break;
    case 2: 
      paramParcel1.enforceInterface(DESCRIPTOR);
      String str1 = paramParcel1.readString();
      ShareValues localShareValues1 = null;
      if (paramParcel1.readInt() != 0) {
        localShareValues1 = ShareValues.CREATOR.createFromParcel(paramParcel1);
      }
      boolean bool2 = paramParcel1.readInt() != 0;
      int k = paramParcel1.readInt();
      boolean bool3 = saveValues(str1, localShareValues1, bool2, k);
      paramParcel2.writeNoException();
      paramParcel2.writeInt(bool3 ? 1 : 0);
      break;
    case 3: 
      paramParcel1.enforceInterface(DESCRIPTOR);
      boolean bool1 = isEnabled();
      paramParcel2.writeNoException();
      paramParcel2.writeInt(bool1 ? 1 : 0);
      break;
    case 4: 
      paramParcel1.enforceInterface(DESCRIPTOR);
      IBinder localIBinder = queryService(paramParcel1.readString(), paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeStrongBinder(localIBinder);
      break;
    // interface descriptor query
    case 1598968902: 
      paramParcel2.writeString(DESCRIPTOR);
      break;
    default: 
      bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return bool;
  }
  
  static
  {
    DESCRIPTOR = "".intern();
  }
}
