/*
 * Defines a Binder callback contract whose two methods each carry an action string and a message
 * string across processes. Stub is the receiving side: a subclass supplies onSuccess and
 * onFailure, and onTransact unpacks incoming parcels into those calls. Proxy is the sending side
 * used when the binder lives in another process; it writes the interface token and then both
 * strings in the same order that Stub reads them. asInterface chooses between the local object and
 * a Proxy, so callers never pick one themselves.
 */
package droid.app.hp.api.share;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 定义共享服务支持回调的接口
 *
 */
public interface IShareCallbackWithAction extends IInterface{

	/**
	 * 成功回调
	 * @param action 来源
	 * @param message 消息内容
	 * @throws RemoteException
	 */
	public void onSuccess(String action, String message) throws RemoteException;
	/**
	 * 失败回调
	 * @param action 来源
	 * @param message 错误信息
	 * @throws RemoteException
	 */
	public void onFailure(String action, String message) throws RemoteException;

	/**
	 * The constructor registers this object under DESCRIPTOR, so queryLocalInterface in the same
	 * process returns it directly instead of wrapping it in a Proxy.
	 */
	public static abstract class Stub extends Binder implements IShareCallbackWithAction{

		private static final String DESCRIPTOR="droid.app.hp.api.share.IShareCallbackWithAction";
		/**
		 * Both sides must agree on these codes: onSuccess is FIRST_CALL_TRANSACTION and onFailure
		 * is the next code.
		 */
		static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
	    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
		
	    public Stub(){
	    	this.attachInterface(this, DESCRIPTOR);
	    }
		
	    /**
	     * Returns null for a null binder, returns the object itself when it is in this process so
	     * no parceling happens, and otherwise returns a Proxy over the remote binder.
	     */
	    public static IShareCallbackWithAction asInterface(IBinder obj){
	    	if((obj==null)){
	    		return null;
	    	}
	    	android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	    	if (((iin!=null)&&(iin instanceof IShareCallbackWithAction))) {
	    		return ((IShareCallbackWithAction)iin);
	    	}
	    	return new Proxy(obj);
	    }

	    @Override
	    public IBinder asBinder() {
	    	return this;
	    }
	    
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	    	switch (code)
		      {
		      case INTERFACE_TRANSACTION:
		      {
		        // Answers the framework's descriptor query with DESCRIPTOR, which is the same
		        // token the Proxy writes.
		        reply.writeString(DESCRIPTOR);
		        return true;
		      }
		      case TRANSACTION_onSuccess:
		      {
		        // Rejects a parcel whose leading interface token is not DESCRIPTOR before any
		        // argument is read.
		        data.enforceInterface(DESCRIPTOR);
		        String   _arg1;
		        String   _arg2;
		        // Reads must follow the Proxy's write order, action first and message second, or
		        // the two values arrive swapped.
		        _arg1 = data.readString();
		        _arg2 = data.readString();
		        this.onSuccess(_arg1, _arg2);
		        reply.writeNoException();
		        return true;
		      }
		      case TRANSACTION_onFailure:
		      {
		        data.enforceInterface(DESCRIPTOR);
		        String   _arg1;
		        String   _arg2;
		        _arg1 = data.readString();
		        _arg2 = data.readString();
		        this.onFailure(_arg1, _arg2);
		        reply.writeNoException();
		        return true;
		      }
		      }
		      // Codes not handled above fall through to Binder's default handling.
		      return super.onTransact(code, data, reply, flags);
	    }

	    private static class Proxy implements IShareCallbackWithAction{

	    	private IBinder mRemote;
	    	
	    	Proxy(IBinder remote){
	          mRemote = remote;
	         }
	    	
	    	public IBinder asBinder(){
	          return mRemote;
	         }
	    	
	    	public String getInterfaceDescriptor(){
	          return DESCRIPTOR;
	         }
	    	
	    	@Override
	    	public void onSuccess(String action, String message)throws RemoteException{
	    		Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	              _data.writeInterfaceToken(DESCRIPTOR);
	              _data.writeString(action);
	              _data.writeString(message);
	              // Flags 0 make this a blocking call that waits for the remote onTransact;
	              // readException then rethrows any exception the remote side wrote into the
	              // reply.
	              mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
	              _reply.readException();
	            }
	            finally {
	              // Both parcels are recycled in finally, so they go back to the pool even when
	              // transact or readException throws.
	              _reply.recycle();
	              _data.recycle();
	            }
	    	}
	    	
	    	@Override
	    	public void onFailure(String action,String message)throws RemoteException{
	          Parcel _data = Parcel.obtain();
		      Parcel _reply = Parcel.obtain();
		      try {
		        _data.writeInterfaceToken(DESCRIPTOR);
		        _data.writeString(action);
		        _data.writeString(message);
		        mRemote.transact(Stub.TRANSACTION_onFailure, _data, _reply, 0);
		        _reply.readException();
		      }
		      finally {
		        _reply.recycle();
		        _data.recycle();
		      }
	         }
	    	
	    	
	   }
	}
}
