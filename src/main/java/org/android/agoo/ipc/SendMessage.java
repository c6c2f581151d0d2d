/*
 * A Binder interface that passes one Intent across processes and returns an int. asInterface
 * returns the local implementation when the binder lives in the same process; otherwise it wraps
 * the binder in SendMessageProxy, which marshals the call as transaction 1. The stub's onTransact
 * reads the data back in the same order the proxy writes it: the interface token, a presence flag,
 * then the Intent. It then writes the no-exception marker followed by the result.
 */
package org.android.agoo.ipc;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SendMessage extends IInterface {
    int send(Intent intent) throws RemoteException;

    abstract class SendMessageStub extends Binder implements SendMessage {

        public static SendMessage asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("org.android.agoo.service.SendMessage");
                // A local interface that is not a SendMessage is ignored, and the binder is
                // wrapped in a proxy instead.
                return local != null && local instanceof SendMessage?(SendMessage)local:new SendMessageProxy(binder);
            }
        }

        public SendMessageStub() {
            this.attachInterface(this, "org.android.agoo.service.SendMessage");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1598968902:
                    reply.writeString("org.android.agoo.service.SendMessage");
                    return true;
                case 1:
                    data.enforceInterface("org.android.agoo.service.SendMessage");
                    Intent intent;
                    // A leading int tells whether an Intent follows. A value of 0 means null, so a
                    // null intent survives the round trip.
                    if (0 != data.readInt()) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }

                    int result = this.send(intent);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class SendMessageProxy implements SendMessage {
            /**
             * The remote binder is what asBinder returns and what every transaction is sent
             * through.
             */
            private IBinder remote;

            SendMessageProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int send(Intent intent) throws RemoteException {
                // Both parcels come from the pool, and the finally block recycles them even if
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("org.android.agoo.service.SendMessage");
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags of 0 make this a blocking call that waits for the reply.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the remote side wrote, before the
                    // result int is read.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
