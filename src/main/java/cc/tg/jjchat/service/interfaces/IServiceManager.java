/*
 * Binder IPC contract that maps a name string to an IBinder, letting one binder connection hand
 * out further service binders. asInterface returns the local Stub when queryLocalInterface finds
 * one in-process, and otherwise a Proxy over the remote binder. Proxy.findBinderByName writes the
 * descriptor token and the name, transacts, checks the reply for a remote exception and reads back
 * a strong binder. Stub.onTransact reads the name in the same order, calls the subclass, and
 * writes the no-exception marker before the binder, which is the order the proxy reads.
 */
package cc.tg.jjchat.service.interfaces;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceManager extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IServiceManager
  {
    private static final java.lang.String DESCRIPTOR = "cc.tg.jjchat.service.interfaces.IServiceManager";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an cc.tg.jjchat.service.interfaces.IServiceManager interface,
     * generating a proxy if needed.
     */
    public static IServiceManager asInterface(IBinder obj)
    {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IServiceManager))) {
        return ((IServiceManager) iin);
      }
      return new Proxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_findBinderByName: {
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          _arg0 = data.readString();
          // A null result from the implementation is written as a null binder, and the proxy then
          // returns null to its caller.
          IBinder _result = this.findBinderByName(_arg0);
          reply.writeNoException();
          // The exception marker must precede the binder, because the proxy calls readException
          // before readStrongBinder; swapping the two writes would make the proxy misread the
          // reply.
          reply.writeStrongBinder(_result);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements IServiceManager
    {
      private IBinder mRemote;
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      @Override public IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public IBinder findBinderByName(String clazzName) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBinder _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(clazzName);
          mRemote.transact(Stub.TRANSACTION_findBinderByName, _data, _reply, 0);
          _reply.readException();
          // The binder is read inside the try so it is extracted before both parcels are recycled
          // in the finally block; it is returned only after they are released.
          _result = _reply.readStrongBinder();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    static final int TRANSACTION_findBinderByName = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public IBinder findBinderByName(String clazzName) throws RemoteException;
}
