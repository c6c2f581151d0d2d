/*
 * Declares a two-method Binder interface together with its server-side stub, which decodes
 * incoming transactions by code and dispatches them to refresh or isAlive. The type has no client
 * proxy, so callers must write the interface token themselves before sending code 1 or 2.
 */
package org.android.agoo.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageService extends IInterface {

    void refresh();

    boolean isAlive();

    abstract class MessageServiceStub extends Binder implements IMessageService {
        public MessageServiceStub() {
            // Registering under this descriptor lets queryLocalInterface return this object to
            // callers in the same process.
            attachInterface(this, "org.android.agoo.service.IMessageService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 maps to isAlive and code 2 to refresh. Any other code, apart from the
            // descriptor request, falls through to the default Binder handling.
            switch(code) {
                case 1598968902:
                    reply.writeString("org.android.agoo.service.IMessageService");
                    return true;
                case 2:
                    data.enforceInterface("org.android.agoo.service.IMessageService");
                    refresh();
                    reply.writeNoException();
                    return true;
                case 1:
                    data.enforceInterface("org.android.agoo.service.IMessageService");
                    boolean result = isAlive();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(result?1:0);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
