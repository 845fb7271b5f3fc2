/*
 * Defines a Binder IPC contract with one call, fate, that hands a callback listener to the other
 * side; Stub receives calls and Proxy sends them. asInterface turns an IBinder into an IRandom,
 * returning the in-process object when the binder carries this descriptor locally and wrapping it
 * in Proxy otherwise. Proxy.fate writes the descriptor token and the listener binder into a Parcel
 * and transacts. Stub.onTransact checks the token, rebuilds the listener and calls the subclass's
 * fate. The reply carries only the exception marker, so any result must come back through the
 * listener.
 */
package cc.tg.jjchat.service.interfaces;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRandom extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IRandom
  {
    private static final java.lang.String DESCRIPTOR = "cc.tg.jjchat.service.interfaces.IRandom";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an cc.tg.jjchat.service.interfaces.IRandom interface,
     * generating a proxy if needed.
     */
    public static IRandom asInterface(IBinder obj)
    {
      if ((obj == null)) {
        return null;
      }
      // queryLocalInterface returns the object attached in the constructor only when caller and
      // stub share a process, so in that case calls skip parceling entirely.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IRandom))) {
        return ((IRandom) iin);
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
        case TRANSACTION_fate: {
          // enforceInterface throws SecurityException when the token the proxy wrote first does
          // not match this descriptor, so the read order here must mirror the proxy's write order.
          data.enforceInterface(DESCRIPTOR);
          IRequestListener _arg0;
          _arg0 = IRequestListener.Stub.asInterface(data.readStrongBinder());
          this.fate(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements IRandom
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
      @Override public void fate(IRequestListener listener) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener crosses as a null binder, and the stub's asInterface turns it back
          // into null, so implementations of fate must accept null.
          _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
          mRemote.transact(Stub.TRANSACTION_fate, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_fate = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void fate(IRequestListener listener) throws RemoteException;
}
