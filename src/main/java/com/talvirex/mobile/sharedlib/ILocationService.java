/*
 * Defines a Binder IPC contract for a location service with four calls: fetch the latest Location,
 * set the update interval, choose an accuracy priority, and adjust a subscriber reference count.
 * Stub is the service side. It registers itself under DESCRIPTOR, and onTransact sends each
 * transaction code to the matching abstract method, then writes a no-exception marker and any
 * result. Proxy is the client side. Each call writes the interface token and its argument into
 * pooled Parcels, transacts with the matching code, rethrows remote exceptions, and recycles both
 * parcels. asInterface chooses between the local Stub and a new Proxy.
 */
package com.talvirex.mobile.sharedlib;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILocationService extends android.os.IInterface {


	/**
	 * 获取最近的位置，如果还没有位置则最多等待约一分钟
	 */
	public Location getLastKnownLocation() throws RemoteException;

	/**
	 * 设置循环的间隔
	 *
	 * @param circleInterval 间隔，单位毫秒
	 */
	public void setCircleInterval(int circleInterval) throws RemoteException;

	/**
	 * 设置定位策略，高精度，中等精度，或者低精度（高精度是指费电且耗时的，中高低依照耗时，耗电，和精度综合平衡的）
	 *
	 * @param priority 定位策略，高精度，中等精度，或者低精度
	 */
	public void setCriteria(int priority) throws RemoteException;

	/**
	 * 设置位置服务的调用次数，每次订阅需要传入正数，每次取消需要传入负数，用于引用计数，要求定位时发送“1”，停止定位时发送“-1”，
	 * 当总数为零时停止定位
	 *
	 * @param count 1表示订阅，-1表示取消
	 */
	public void setListenerAliveCount(int count) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			ILocationService {

		/**
		 * Transaction codes are shared by Proxy, which sends them, and onTransact, which
		 * dispatches on them. Each method must have the same number on both sides, so renumbering
		 * one side requires the same change on the other.
		 */
		static final int TRANSACTION_getLastKnownLocation = 1;
		static final int TRANSACTION_setCircleInterval = 2;
		static final int TRANSACTION_setCriteria = 3;
		static final int TRANSACTION_setListenerAliveCount = 4;

		/**
		 * Every Proxy call writes this token and every Stub case checks it with enforceInterface,
		 * so client and service must agree on this exact string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.talvirex.mobile.sharedlib.ILocationService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface hand back this
			// object itself to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ILocationService interface, generating
		 * a proxy if needed.
		 */
		public static ILocationService asInterface(android.os.IBinder obj) {
			// A null binder yields a null interface rather than a Proxy.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			// In the same process this returns the Stub, so calls run directly without parceling;
			// otherwise a Proxy wraps the remote binder.
			if (((iin != null) && (iin instanceof ILocationService))) {
				return ((ILocationService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers the framework's descriptor query with the token the service was built
				// with.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getLastKnownLocation: {
					data.enforceInterface(DESCRIPTOR);
					Location _result = this.getLastKnownLocation();
					reply.writeNoException();
					// The nullable result is encoded as a presence flag: 1 followed by the
					// Location's fields, or 0 alone. Proxy reads the flag first, in the same
					// order.
					if ((_result != null)) {
						reply.writeInt(1);
						_result.writeToParcel(reply,
								android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_setCircleInterval: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.setCircleInterval(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setCriteria: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.setCriteria(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setListenerAliveCount: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.setListenerAliveCount(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not listed fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILocationService {
			/**
			 * Binder of the service; every call transacts on it, and asBinder returns it.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see
			 * com.talvirex.mobile.sharedlib.ILocationService#getLastKnownLocation
			 * ()
			 */

			@Override
			public Location getLastKnownLocation() throws RemoteException {
				// Parcels come from the system pool and are recycled in the finally block even
				// when transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				Location _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getLastKnownLocation,
							_data, _reply, 0);
					// Rethrows any exception the service wrote in place of writeNoException. It
					// must run before the result flag is read, because both come from the same
					// reply stream.
					_reply.readException();
					// Mirrors the presence flag written in onTransact: a nonzero flag means
					// Location fields follow.
					if ((0 != _reply.readInt())) {
						_result = Location.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see
			 * com.talvirex.mobile.sharedlib.ILocationService#setCircleInterval
			 * (int)
			 */
			@Override
			public void setCircleInterval(int circleInterval)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The write order must match the single readInt in the matching onTransact
					// case.
					_data.writeInt(circleInterval);
					mRemote.transact(Stub.TRANSACTION_setCircleInterval, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see
			 * com.talvirex.mobile.sharedlib.ILocationService#setCriteria(int)
			 */
			@Override
			public void setCriteria(int priority) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(priority);
					mRemote.transact(Stub.TRANSACTION_setCriteria, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see
			 * com.talvirex.mobile.sharedlib.ILocationService#setListenerAliveCount
			 * (int)
			 */
			@Override
			public void setListenerAliveCount(int count) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(count);
					mRemote.transact(Stub.TRANSACTION_setListenerAliveCount,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}

	}

}
