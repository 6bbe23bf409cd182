/*
 * Binder interface for a single callback, packageDeleted(packageName, returnCode), delivered
 * across processes. A Stub subclass receives it: onTransact checks the descriptor, reads the two
 * fields and calls the method. asInterface gives callers either the Stub itself, when it is local,
 * or a Proxy2 wrapping the remote binder. Proxy2 writes the same fields in the same order and
 * sends them one-way.
 */
package com.dalvavex.utils.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageDeleteObserver extends IInterface
 {
  public void packageDeleted(String packageName, int returnCode) throws RemoteException;


  public static abstract class Stub extends Binder implements PackageDeleteObserver
  {
    /**
     * Must match between sender and receiver, because enforceInterface rejects a parcel whose
     * leading token differs.
     */
    private static final String DESCRIPTOR = "android.content.pm.IPackageDeleteObserver";
    static final int TRANSACTION_packageDeleted = 1;

    public Stub()
    {
      // Lets queryLocalInterface find this object, so same-process callers skip parcel
      // marshalling.
      attachInterface(this, "android.content.pm.IPackageDeleteObserver");
    }
    
    public static PackageDeleteObserver asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("android.content.pm.IPackageDeleteObserver");
      if ((localInterface != null) && ((localInterface instanceof PackageDeleteObserver)))
        return (PackageDeleteObserver)localInterface;
      return new PackageDeleteObserver.Stub.Proxy2(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case TRANSACTION_packageDeleted:
        data.enforceInterface(DESCRIPTOR);
        String packageName = data.readString();
        // Read order must follow Proxy2's write order: token, then package name, then return code.
        int returnCode = data.readInt();
        packageDeleted(packageName, returnCode);
        return true;
      // Answers the standard descriptor query; codes not listed here fall through to Binder's own
      // handling.
      case INTERFACE_TRANSACTION:
        reply.writeString("android.content.pm.IPackageDeleteObserver");
        return true;
      }
    }

    private static class Proxy2 implements PackageDeleteObserver
    {
      private IBinder mRemote;

      Proxy2(IBinder remote)
      {
        mRemote = remote;
      }

      public IBinder asBinder()
      {
        return mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      @Override
      public void packageDeleted(String packageName, int returnCode) throws RemoteException
      {
        Parcel data = Parcel.obtain();
          try
          {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(packageName);
            data.writeInt(returnCode);
            // Code 1 has to stay equal to TRANSACTION_packageDeleted. Flag 1 makes the call
            // one-way, so no reply parcel is passed.
            mRemote.transact(1, data, (Parcel)null, 1);
          }
          finally
          {
            data.recycle();
          }
      }
    }
  }
}
