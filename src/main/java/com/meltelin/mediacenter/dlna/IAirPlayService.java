/*
 * A Binder interface for the AirPlay switch and transport state. Servers extend Stub and clients
 * call through Proxy. Proxy writes the interface token and arguments into a Parcel and calls
 * transact with a code. Stub.onTransact checks the token, calls the implementation, and writes a
 * no-exception marker plus the result. Both sides must agree on the codes and on sending booleans
 * as the ints 1 or 0.
 */
package com.meltelin.mediacenter.dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAirPlayService extends IInterface {
	public boolean isAirPlayEnable() throws RemoteException;
	public void enableAirPlay(boolean enabled) throws RemoteException;
	public int getTransportState() throws RemoteException;
	
	public abstract static class Stub extends Binder implements
			IAirPlayService {
		
		private static final String DESCRIPTOR = "com.meltelin.mediacenter.dlna.IAirPlayService";
		
		/**
		 * Stub and Proxy share these codes, so changing a value breaks callers using the other
		 * side's numbering.
		 */
		static final int TRANSACTION_enableAirPlay = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_isAirPlayEnable = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getTransportState = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the service object itself when the binder lives in this process, found through
		 * the descriptor attached in the constructor. A remote binder is wrapped in a Proxy; null
		 * stays null.
		 */
		public static IAirPlayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IAirPlayService) {
				return (IAirPlayService) iin;
			}

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			
			switch (code) {
			// Answers a descriptor query with this interface's name.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			
			case TRANSACTION_enableAirPlay: {
				data.enforceInterface(DESCRIPTOR);
				// Any non-zero int counts as true.
				boolean arg = data.readInt() != 0;
				this.enableAirPlay(arg);
				reply.writeNoException();

				return true;
			}

			case TRANSACTION_isAirPlayEnable: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isAirPlayEnable();
				reply.writeNoException();

				reply.writeInt(_result ? 1 : 0);

				return true;
			}
			
			case TRANSACTION_getTransportState : {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getTransportState();
				reply.writeNoException();
				
				reply.writeInt(_result);
				
				return true;
			}
			}
			
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAirPlayService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void enableAirPlay(boolean enabled) throws RemoteException {
				// Parcels come from a pool and are recycled in finally, even when transact or
				// readException throws. readException rethrows any exception the remote side
				// reported.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(enabled ? 1 : 0);

					mRemote.transact(TRANSACTION_enableAirPlay, _data, _reply,
									 0);

					_reply.readException();

				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public boolean isAirPlayEnable() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isAirPlayEnable, _data, _reply, 0);

					_reply.readException();

					_result = _reply.readInt() != 0;

				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getTransportState() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getTransportState, _data, _reply, 0);

					_reply.readException();

					_result = _reply.readInt();

				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
		}

	}
}
