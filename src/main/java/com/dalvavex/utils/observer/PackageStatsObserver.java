/*
 * Binder interface that delivers one callback, onGetStatsCompleted(stats, succeeded), where stats
 * may be null. A Stub subclass receives it through onTransact, which reads a presence flag, the
 * optional PackageStats and then the success flag. asInterface returns the local Stub when the
 * binder is in this process, otherwise a Proxy2. Proxy2 writes those three items in the same order
 * and sends them one-way, so no reply is read.
 */
package com.dalvavex.utils.observer;

import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageStatsObserver extends IInterface
 {
  public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException;

  public static abstract class Stub extends Binder implements PackageStatsObserver
  {
    /**
     * Proxy2 writes this token first and enforceInterface verifies it, so both sides need the same
     * string.
     */
    private static final String DESCRIPTOR = "android.content.pm.IPackageStatsObserver";
    static final int TRANSACTION_onGetStatsCompleted = 1;
   
    public Stub()
    {
      // Registers this object so asInterface can hand it back directly in the same process.
      attachInterface(this, "android.content.pm.IPackageStatsObserver");
    }
    
    public static PackageStatsObserver asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("android.content.pm.IPackageStatsObserver");
      if ((localInterface != null) && ((localInterface instanceof PackageStatsObserver)))
        return (PackageStatsObserver)localInterface;
      return new PackageStatsObserver.Stub.Proxy2(binder);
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
      case TRANSACTION_onGetStatsCompleted:
        data.enforceInterface(DESCRIPTOR);
        PackageStats stats;
        // An int flag of 0 means no PackageStats follows and stats stays null; any other value
        // means one is parsed from the parcel.
        if (0 != data.readInt())
        {
          stats = (PackageStats)PackageStats.CREATOR.createFromParcel(data);
        }
        else
        {
          stats = null;
        }
        // Read after the optional stats, matching Proxy2's order; any non-zero int means true.
        boolean succeeded = 0 != data.readInt();
        onGetStatsCompleted(stats, succeeded);
        return true;
      case INTERFACE_TRANSACTION:
        reply.writeString("android.content.pm.IPackageStatsObserver");
        return true;
      }
    }

    private static class Proxy2 implements PackageStatsObserver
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
      public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException
      {
          Parcel data = Parcel.obtain();
          try
          {
            data.writeInterfaceToken(DESCRIPTOR);
            // The flag written here is what onTransact tests, letting a null stats object cross as
            // a single 0.
            if (pStats != null)
            {
              data.writeInt(1);
              pStats.writeToParcel(data, 0);
            }
            else
            {
              data.writeInt(0);
            }
            data.writeInt((succeeded ? 1 : 0));
            // Code 1 must equal TRANSACTION_onGetStatsCompleted. Flag 1 is FLAG_ONEWAY, which is
            // why the reply parcel is null.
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
