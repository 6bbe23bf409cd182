/*
 * Binder interface with two one-way callbacks: onUserActionRequired carries an Intent or null, and
 * onPackageDeleted carries a package name, a return code and a message. A Stub subclass implements
 * both, and onTransact picks the method by transaction code, 1 or 2. asInterface returns the local
 * Stub when possible and otherwise a Proxy2. Proxy2 writes each call's fields in the exact order
 * onTransact reads them. No reply is ever read, so callers do not block on the receiver.
 */
package com.dalvavex.utils.observer;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageDeleteObserver2 extends IInterface
 {
  public void onUserActionRequired(Intent intent) throws RemoteException;

  public void onPackageDeleted(String basePackageName, int returnCode, 
      String msg) throws RemoteException;

  public static abstract class Stub extends Binder implements PackageDeleteObserver2
  {
    /**
     * Leading token in every parcel; enforceInterface on the receiving side fails if the strings
     * differ.
     */
    private static final String DESCRIPTOR = "android.content.pm.IPackageDeleteObserver2";
    static final int TRANSACTION_onUserActionRequired = 1;
    static final int TRANSACTION_onPackageDeleted = 2;

    public Stub()
    {
      // Registered so asInterface can return this object without a proxy inside one process.
      attachInterface(this, "android.content.pm.IPackageDeleteObserver2");
    }
    
    public static PackageDeleteObserver2 asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("android.content.pm.IPackageDeleteObserver2");
      if ((localInterface != null) && ((localInterface instanceof PackageDeleteObserver2)))
        return (PackageDeleteObserver2)localInterface;
      return new PackageDeleteObserver2.Stub.Proxy2(binder);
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
      case TRANSACTION_onUserActionRequired:
        data.enforceInterface(DESCRIPTOR);
        Intent intent;
        // An int flag precedes the Intent: 0 stands for null and anything else means an Intent
        // follows, so a null sent by Proxy2 arrives as null.
        if (0 != data.readInt())
        {
          intent = (Intent)Intent.CREATOR.createFromParcel(data);
        }
        else
        {
          intent = null;
        }
        onUserActionRequired(intent);
        return true;
      case TRANSACTION_onPackageDeleted:
        data.enforceInterface(DESCRIPTOR);
        String basePackageName = data.readString();
        int returnCode = data.readInt();
        // Both strings and the int are read in Proxy2's write order; swapping them would misread
        // the parcel.
        String msg = data.readString();
        onPackageDeleted(basePackageName, returnCode, msg);
        return true;
      case INTERFACE_TRANSACTION:
        reply.writeString("android.content.pm.IPackageDeleteObserver2");
        return true;
      }
    }

    private static class Proxy2 implements PackageDeleteObserver2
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
      public void onUserActionRequired(Intent intent) throws RemoteException
      {
          Parcel data = Parcel.obtain();
          try
          {
            data.writeInterfaceToken(DESCRIPTOR);
            // Writes the presence flag that onTransact tests before parsing, so a null Intent
            // costs just one int.
            if (intent != null)
            {
              data.writeInt(1);
              intent.writeToParcel(data, 0);
            }
            else
            {
              data.writeInt(0);
            }
            // Code 1 pairs with TRANSACTION_onUserActionRequired and code 2 below with
            // TRANSACTION_onPackageDeleted. Flag 1 is FLAG_ONEWAY, hence the null reply.
            mRemote.transact(1, data, (Parcel)null, 1);
          }
          finally
          {
            data.recycle();
          }
      }

      @Override
      public void onPackageDeleted(String basePackageName, int returnCode, String msg)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
          try
          {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(basePackageName);
            data.writeInt(returnCode);
            data.writeString(msg);
            mRemote.transact(2, data, (Parcel)null, 1);
          }
          finally
          {
            // Recycled in finally so the pooled parcel returns to Parcel's pool even if transact
            // throws.
            data.recycle();
          }
      }
    }
  }
}
