/*
 * Binder interface that carries one callback, onRemoveCompleted(packageName, succeeded), between
 * processes. Stub is the receiving side: a subclass supplies the method, and onTransact unpacks
 * incoming parcels into calls to it. asInterface returns the Stub itself when the binder lives in
 * this process, and otherwise a Proxy2 that packs each call into a parcel. Proxy2 sends one-way,
 * so the caller never waits and no reply is read.
 */
package com.dalvavex.utils.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public  interface PackageDataObserver extends IInterface
{
  public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException;


  public static abstract class Stub extends Binder implements PackageDataObserver
  {
    /**
     * Proxy2 writes this first and enforceInterface checks it on receipt, so both sides must use
     * exactly the same string.
     */
    private static final String DESCRIPTOR = "android.content.pm.IPackageDataObserver";
    static final int TRANSACTION_onRemoveCompleted = 1;

    public Stub()
    {
      // Registers this object so queryLocalInterface in asInterface can return it directly within
      // the same process.
      attachInterface(this, "android.content.pm.IPackageDataObserver");
    }
    
    public static PackageDataObserver asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("android.content.pm.IPackageDataObserver");
      if ((localInterface != null) && ((localInterface instanceof PackageDataObserver)))
        return (PackageDataObserver)localInterface;
      return new PackageDataObserver.Stub.Proxy2(binder);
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
      case TRANSACTION_onRemoveCompleted:
        data.enforceInterface(DESCRIPTOR);
        String packageName = data.readString();
        // Fields are read in the order Proxy2 writes them. The boolean travels as an int, and any
        // non-zero value means true.
        boolean succeeded = 0 != data.readInt();
        onRemoveCompleted(packageName, succeeded);
        return true;
      case INTERFACE_TRANSACTION:
        reply.writeString("android.content.pm.IPackageDataObserver");
        return true;
      }
    }

    private static class Proxy2 implements PackageDataObserver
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
      public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException
      {
        Parcel data = Parcel.obtain();
          try
          {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(packageName);
            data.writeInt((succeeded ? 1 : 0));
            // Code 1 must equal TRANSACTION_onRemoveCompleted. Flag 1 is FLAG_ONEWAY, which is why
            // the reply parcel is null.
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
