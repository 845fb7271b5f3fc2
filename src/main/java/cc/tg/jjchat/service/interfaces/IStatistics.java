/*
 * Binder contract with one call, getOnlineUserCount, that passes a listener across processes. The
 * call itself returns nothing, so the count can reach the caller only through that listener.
 * asInterface returns the in-process stub when one is attached under this descriptor, and
 * otherwise a Proxy. The Proxy writes the descriptor token and the listener binder and transacts.
 * Stub.onTransact verifies the token, rebuilds the listener and invokes the subclass's
 * implementation, then writes the no-exception marker as the only reply content.
 */
package cc.tg.jjchat.service.interfaces;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStatistics extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IStatistics
  {
    private static final java.lang.String DESCRIPTOR = "cc.tg.jjchat.service.interfaces.IStatistics";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an cc.tg.jjchat.service.interfaces.IStatistics interface,
     * generating a proxy if needed.
     */
    public static IStatistics asInterface(IBinder obj)
    {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IStatistics))) {
        return ((IStatistics) iin);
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
        case TRANSACTION_getOnlineUserCount: {
          data.enforceInterface(DESCRIPTOR);
          IRequestListener _arg0;
          // A null binder from the proxy becomes a null listener here, since asInterface returns
          // null for a null IBinder, so the implementation must tolerate null.
          _arg0 = IRequestListener.Stub.asInterface(data.readStrongBinder());
          this.getOnlineUserCount(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements IStatistics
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
      @Override public void getOnlineUserCount(IRequestListener listener) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The listener crosses as its binder; the receiving side's asInterface turns it back
          // into an IRequestListener, which is a Proxy when the processes differ.
          _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
          mRemote.transact(Stub.TRANSACTION_getOnlineUserCount, _data, _reply, 0);
          // readException rethrows on the calling thread an exception the remote side reported in
          // the reply, if any.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_getOnlineUserCount = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void getOnlineUserCount(IRequestListener listener) throws RemoteException;
}
