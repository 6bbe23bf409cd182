/*
 * Binder interface that carries one callback, packageInstalled(packageName, returnCode), from
 * another process. Stub is what a receiver subclasses: onTransact verifies the descriptor, reads
 * the name and code, and invokes the method. asInterface returns that Stub directly within one
 * process and a Proxy2 otherwise. Proxy2 marshals the same two fields and sends them one-way
 * without waiting for a reply.
 */
package com.dalvavex.utils.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageInstallObserver extends IInterface
 {
  public void packageInstalled(String packageName, int returnCode) throws RemoteException;


  public static abstract class Stub extends Binder implements PackageInstallObserver
  {
    /**
     * Checked by enforceInterface against the token Proxy2 writes, so the string must be identical
     * on both ends.
     */
    private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";
    static final int TRANSACTION_packageInstalled = 1;

    public Stub()
    {
      // Makes this object discoverable through queryLocalInterface, which asInterface uses to
      // avoid a proxy locally.
      attachInterface(this, "android.content.pm.IPackageInstallObserver");
    }
    
    public static PackageInstallObserver asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("android.content.pm.IPackageInstallObserver");
      if ((localInterface != null) && ((localInterface instanceof PackageInstallObserver)))
        return (PackageInstallObserver)localInterface;
      return new PackageInstallObserver.Stub.Proxy2(binder);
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
      case TRANSACTION_packageInstalled:
        data.enforceInterface(DESCRIPTOR);
        String packageName = data.readString();
        // Read in the order Proxy2 writes: package name, then return code.
        int returnCode = data.readInt();
        packageInstalled(packageName, returnCode);
        return true;
      // Replies with the descriptor for the standard interface query; other unknown codes go to
      // Binder's default handling.
      case INTERFACE_TRANSACTION:
        reply.writeString("android.content.pm.IPackageInstallObserver");
        return true;
      }
    }

    private static class Proxy2 implements PackageInstallObserver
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
      public void packageInstalled(String packageName, int returnCode) throws RemoteException
      {
        Parcel data = Parcel.obtain();
          try
          {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(packageName);
            data.writeInt(returnCode);
            // Code 1 must match TRANSACTION_packageInstalled. Flag 1 is FLAG_ONEWAY, so the reply
            // parcel is null.
            mRemote.transact(1, data, null, 1);
          }
          finally
          {
            data.recycle();
          }
      }
    }
  }
}
