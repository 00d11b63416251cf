/*
 * Implements IProfileManager on the client side by turning each suspend call into a Parcel
 * transaction on the remote IBinder. Every method runs the same steps: obtain request and reply
 * parcels, write the IProfileManagerDelegate.DESCRIPTOR interface token, write its arguments in a
 * fixed order, call suspendTransact with that method's transaction code, then call readException
 * before reading any result. Both parcels are recycled in finally, so they are released whether
 * the call returns or throws. The order and types of the values written and read for each
 * transaction code must match what the other side of the binder reads and writes.
 */
package com.util.ppp.ppap.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.kaidl.suspendTransact
import com.util.ppp.ppap.service.model.Profile
import java.util.UUID

/**
 * The proxy holds no state besides the remote binder, and each call obtains its own pair of
 * parcels.
 */
class IProfileManagerProxy(
    val remote: IBinder,
) : IProfileManager {
    /**
     * The UUID goes out as a Serializable, and the reply is read back as a Serializable in the
     * same way.
     */
    override suspend fun keLong(profileUUID: UUID): UUID {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            // By binder convention the token is written before any argument, so the receiving side
            // can check it against the same descriptor before it reads anything else.
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            data.writeSerializable(profileUUID)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_keLong, data, reply)

            // This rethrows any exception the remote side wrote into the reply, so it must come
            // before reading the result; otherwise the result read would start on the exception
            // header.
            reply.readException()
            // If the reply holds a null Serializable, the cast to a non-null UUID throws instead
            // of returning.
            return reply.readSerializable() as UUID
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun shanChu(uuid: UUID) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            data.writeSerializable(uuid)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_shanChu, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun chaXunByUUID(uuid: UUID): Profile? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            data.writeSerializable(uuid)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_chaXunByUUID, data, reply)

            reply.readException()
            // A leading int marks whether a value follows: nonzero means a Profile is built from
            // the rest of the reply by Profile.CREATOR, and zero yields null with nothing more
            // read.
            return if (reply.readInt() != 0) Profile.CREATOR.createFromParcel(reply) else null
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun chaXunDangQian(): Profile? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_chaXunDangQian, data, reply)

            reply.readException()
            return if (reply.readInt() != 0) Profile.CREATOR.createFromParcel(reply) else null
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun sheZhiDangQian(profile: Profile) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            // The profile is written directly with flags 0 and no presence int in front, because
            // the parameter cannot be null.
            profile.writeToParcel(data, 0)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_sheZhiDangQian, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun gengXin(uuid: UUID){
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            data.writeSerializable(uuid)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_gengXin, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun chaXunQuanBu(): MutableList<Profile> {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_chaXunQuanBu, data, reply)

            reply.readException()
            // A count comes first, then that many Profiles back to back with no per-item flag. For
            // example, a count of 3 calls createFromParcel three times in order, while 0 or a
            // negative count gives an empty range and so an empty list.
            val count = reply.readInt()
            return (0 until count).map {
                Profile.CREATOR.createFromParcel(reply)
            }.toMutableList()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun chuangJian(
        type: Profile.Type,
        name: String,
        source: String,
    ): UUID {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            // The type travels as its ordinal, so both sides must declare Profile.Type constants
            // in the same order; reordering them would change which type an int means.
            data.writeInt(type.ordinal)
            data.writeString(name)
            data.writeString(source)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_chuangJian, data, reply)

            reply.readException()
            return reply.readSerializable() as UUID
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun xiuGai(
        uuid: UUID,
        name: String,
        source: String,
        disableUpdate: Long,
    ) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            data.writeSerializable(uuid)
            data.writeString(name)
            data.writeString(source)
            // The long goes last, after the uuid and the two strings, and must be read back in
            // that same order.
            data.writeLong(disableUpdate)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_xiuGai, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun tiJiao(
        uuid: UUID,
        observer: IFetchObserver?,
    ) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            data.writeSerializable(uuid)

            // A leading flag tells the remote side whether an observer binder follows
            if (observer != null) {
                data.writeInt(1)
                data.writeStrongBinder(wrap(observer))
            } else {
                data.writeInt(0)
            }

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_tiJiao, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun shiFang(uuid: UUID) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IProfileManagerDelegate.DESCRIPTOR)
            data.writeSerializable(uuid)

            remote.suspendTransact(IProfileManagerDelegate.TRANSACTION_shiFang, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
