/*
 * Client side of a Binder IPC interface. Each of the five query calls packs its arguments into a
 * Parcel, sends them under a fixed transaction code, and reads back either an int or an optional
 * Bundle. InAppBillingStub.asInterface turns an IBinder into a caller: it returns the local object
 * when one is registered in this process, and otherwise wraps the binder in an InAppBillingProxy.
 * Each proxy method hands the call to the static default implementation only when transact returns
 * false and that default is set.
 */
package billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The proxy writes arguments into the Parcel by position, so the order and types of each method's
 * parameters must match what the receiver reads.
 */
public interface InAppBillingInterface extends IInterface {
    Bundle queryBundleWithBundle(int i, String str, String str2, Bundle bundle) throws RemoteException;

    Bundle queryBundleWithFourStrings(int i, String str, String str2, String str3, String str4) throws RemoteException;

    Bundle queryBundleWithList(int i, String str, List<String> list, String str2, String str3, String str4) throws RemoteException;

    Bundle queryBundleWithString(int i, String str, String str2, String str3) throws RemoteException;

    int queryInt(int i, String str, String str2) throws RemoteException;

    abstract class InAppBillingStub extends Binder implements InAppBillingInterface {
        /**
         * Returns null for a null binder. Otherwise it prefers the in-process object registered
         * under the descriptor, so calls within the same process skip marshalling.
         */
        public static InAppBillingInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            // A missing local object, or one of another type, means the binder is remote, so calls
            // go through a proxy. A new proxy is built on every call here.
            if (localInterface == null || !(localInterface instanceof InAppBillingInterface)) {
                return new InAppBillingProxy(binder);
            }
            return (InAppBillingInterface) localInterface;
        }

        /**
         * Static fallback shared by all proxies, read on each call where transact returns false.
         */
        public static InAppBillingInterface getDefaultImpl() {
            return InAppBillingProxy.defaultImpl;
        }

        private static class InAppBillingProxy implements InAppBillingInterface {
            /**
             * While this is null, proxies do not delegate and read the reply parcel even when
             * transact returns false.
             */
            public static InAppBillingInterface defaultImpl;
            /**
             * The binder every transaction goes through; asBinder also returns it.
             */
            private IBinder remote;

            InAppBillingProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int queryInt(int i, String str, String str2) throws RemoteException {
                // Both parcels come from the platform pool and are returned in the finally block,
                // whether the call succeeds, throws or delegates.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor token goes first so the receiver can check that the caller
                    // targets this interface. The arguments follow in declaration order.
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(i);
                    data.writeString(str);
                    data.writeString(str2);
                    // Transaction code 1. If transact returns true, the remote handled the call
                    // and the reply is read. The reply is also read when transact returns false
                    // but no default implementation exists.
                    if (this.remote.transact(1, data, reply, 0) || InAppBillingStub.getDefaultImpl() == null) {
                        // Rethrows any exception the remote side wrote into the reply, before the
                        // result is read.
                        reply.readException();
                        int readInt = reply.readInt();
                        return readInt;
                    }
                    int queryInt = InAppBillingStub.getDefaultImpl().queryInt(i, str, str2);
                    return queryInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryBundleWithBundle(int i, String str, String str2, Bundle bundle) throws RemoteException {
                Bundle bundle2;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(i);
                    data.writeString(str);
                    data.writeString(str2);
                    // A leading 1 or 0 tells the receiver whether a Bundle follows, so it can tell
                    // null from an empty Bundle. For example, null writes just 0 and no bundle
                    // bytes.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2, with the same success-or-fallback rule as queryInt.
                    if (this.remote.transact(2, data, reply, 0) || InAppBillingStub.getDefaultImpl() == null) {
                        reply.readException();
                        // The reply uses the same encoding as the request: a flag of 0 gives null,
                        // and any other value means a Bundle follows.
                        if (reply.readInt() != 0) {
                            bundle2 = Bundle.CREATOR.createFromParcel(reply);
                        } else {
                            bundle2 = null;
                        }
                        return bundle2;
                    }
                    // Delegation passes the original arguments unchanged, so the default receives
                    // the same call the remote would have.
                    Bundle queryBundleWithBundle = InAppBillingStub.getDefaultImpl().queryBundleWithBundle(i, str, str2, bundle);
                    return queryBundleWithBundle;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryBundleWithFourStrings(int i, String str, String str2, String str3, String str4) throws RemoteException {
                Bundle bundle;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(i);
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    data.writeString(str4);
                    // Code 3, with the four strings written in parameter order.
                    if (this.remote.transact(3, data, reply, 0) || InAppBillingStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(reply);
                        } else {
                            bundle = null;
                        }
                        return bundle;
                    }
                    Bundle queryBundleWithFourStrings = InAppBillingStub.getDefaultImpl().queryBundleWithFourStrings(i, str, str2, str3, str4);
                    return queryBundleWithFourStrings;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryBundleWithString(int i, String str, String str2, String str3) throws RemoteException {
                Bundle bundle;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(i);
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    // Code 4, with the same reply decoding as the other Bundle queries.
                    if (this.remote.transact(4, data, reply, 0) || InAppBillingStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(reply);
                        } else {
                            bundle = null;
                        }
                        return bundle;
                    }
                    Bundle queryBundleWithString = InAppBillingStub.getDefaultImpl().queryBundleWithString(i, str, str2, str3);
                    return queryBundleWithString;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryBundleWithList(int i, String str, List<String> list, String str2, String str3, String str4) throws RemoteException {
                Bundle bundle;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(i);
                    data.writeString(str);
                    // The list sits between str and str2. Parcel writes its size and then each
                    // element, so reordering these writes would shift every field after it.
                    data.writeStringList(list);
                    data.writeString(str2);
                    data.writeString(str3);
                    data.writeString(str4);
                    // Code 7; the reply is decoded the same way as in the other Bundle queries.
                    if (this.remote.transact(7, data, reply, 0) || InAppBillingStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(reply);
                        } else {
                            bundle = null;
                        }
                        return bundle;
                    }
                    Bundle queryBundleWithList = InAppBillingStub.getDefaultImpl().queryBundleWithList(i, str, list, str2, str3, str4);
                    return queryBundleWithList;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
