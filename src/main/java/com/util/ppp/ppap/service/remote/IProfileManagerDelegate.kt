/*
 * Receives profile-manager calls over Binder and forwards them to an IProfileManager
 * implementation. onTransact picks a branch by transaction code and checks the interface token. It
 * then reads that branch's arguments from the data parcel in a fixed order. Inside
 * suspendTransaction it runs the delegated method and writes the result into the reply parcel. The
 * read order of each branch and the codes in the companion object form a wire format that the
 * sending side must match exactly.
 */
package com.util.ppp.ppap.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.kaidl.suspendTransaction
import com.util.ppp.ppap.service.model.Profile
import java.util.UUID

/**
 * Each IProfileManager call made inside the branches, such as chuangJian or shiFang, goes to impl
 * through Kotlin interface delegation, so this class only adds parcel decoding and encoding around
 * it.
 */
internal open class IProfileManagerDelegate(impl: IProfileManager) :
    Binder(),
    IProfileManager by impl {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            TRANSACTION_chuangJian -> {
                // Each branch returns false when no reply parcel is given, so one-way calls are
                // refused rather than run, since every branch writes at least the no-exception
                // header.
                if (reply == null) {
                    return false
                }

                // Parcel.enforceInterface throws SecurityException if the token the caller wrote
                // differs from DESCRIPTOR, so mismatched callers fail before any argument is read.
                data.enforceInterface(DESCRIPTOR)

                // The type travels as its ordinal. 0 selects the first Profile.Type constant, and
                // a negative or too-large value throws ArrayIndexOutOfBoundsException before impl
                // is called, so reordering the enum changes what senders' numbers mean.
                val type = Profile.Type.values()[data.readInt()]
                // The !! turns a null string into a NullPointerException, so name and source must
                // both be written as non-null.
                val name = data.readString()!!
                val source = data.readString()!!
                suspendTransaction(data, reply) {
                    val _result = chuangJian(type, name, source)
                    // The no-exception header goes before the result so the receiving side can
                    // read the exception status first.
                    it.writeNoException()
                    it.writeSerializable(_result)
                }
                return true
            }
            TRANSACTION_keLong -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                // A null serializable fails the cast to the non-null UUID type and throws before
                // keLong runs.
                val uuid = data.readSerializable() as UUID
                suspendTransaction(data, reply) {
                    val _result = keLong(uuid)
                    it.writeNoException()
                    it.writeSerializable(_result)
                }
                return true
            }
            TRANSACTION_tiJiao -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                val uuid = data.readSerializable() as UUID
                // A leading int marks whether a callback follows. 0 means none and callback stays
                // null. Any other value means a binder is read and passed through unwrap, and a
                // null binder after a non-zero flag throws.
                val callback = if (data.readInt() != 0) {
                    data.readStrongBinder()!!.unwrap(IFetchObserver::class)
                } else {
                    null
                }
                suspendTransaction(data, reply) {
                    tiJiao(uuid, callback)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_shiFang -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                val uuid = data.readSerializable() as UUID
                suspendTransaction(data, reply) {
                    shiFang(uuid)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_shanChu -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                val uuid = data.readSerializable() as UUID
                suspendTransaction(data, reply) {
                    shanChu(uuid)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_xiuGai -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                // The order is uuid, name, source, then a long interval, and the sender must write
                // them in exactly this order.
                val uuid = data.readSerializable() as UUID
                val name = data.readString()!!
                val source = data.readString()!!
                val interval = data.readLong()
                suspendTransaction(data, reply) {
                    xiuGai(uuid, name, source, interval)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_gengXin -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                val uuid = data.readSerializable() as UUID
                suspendTransaction(data, reply) {
                    gengXin(uuid)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_chaXunByUUID -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                val uuid = data.readSerializable() as UUID
                suspendTransaction(data, reply) {
                    val _result = chaXunByUUID(uuid)
                    it.writeNoException()
                    // A nullable result is sent either as a 0 marker alone, or as a 1 marker
                    // followed by the profile's parcel data.
                    if (_result == null) {
                        it.writeInt(0)
                    } else {
                        it.writeInt(1)
                        _result.writeToParcel(it, 0)
                    }
                }
                return true
            }
            TRANSACTION_chaXunQuanBu -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                suspendTransaction(data, reply) {
                    val _result = chaXunQuanBu()
                    it.writeNoException()
                    // The list is sent as a count followed by the items back to back, with no
                    // per-item null marker. For three profiles the reply holds 3 and then three
                    // profile bodies, and an empty list is just 0.
                    it.writeInt(_result.size)
                    for (_item in _result) {
                        _item.writeToParcel(it, 0)
                    }
                }
                return true
            }
            TRANSACTION_chaXunDangQian -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                suspendTransaction(data, reply) {
                    val _result = chaXunDangQian()
                    it.writeNoException()
                    if (_result == null) {
                        it.writeInt(0)
                    } else {
                        it.writeInt(1)
                        _result.writeToParcel(it, 0)
                    }
                }
                return true
            }
            TRANSACTION_sheZhiDangQian -> {
                if (reply == null) {
                    return false
                }

                data.enforceInterface(DESCRIPTOR)

                // Unlike the nullable results, the profile is read straight through CREATOR with
                // no presence marker, so the sender must always write a full profile.
                val profile = Profile.CREATOR.createFromParcel(data)!!
                suspendTransaction(data, reply) {
                    sheZhiDangQian(profile)
                    it.writeNoException()
                }
                return true
            }
        }

        // Codes not matched above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags)
    }

    /**
     * Reports the same descriptor that enforceInterface checks in every branch.
     */
    override fun getInterfaceDescriptor(): String {
        return DESCRIPTOR
    }

    companion object {
        @JvmStatic
        val DESCRIPTOR: String = "com.util.ppp.ppap.service.remote.IProfileManager"

        /**
         * The codes run from 1 to 11 and each is unique. The sending side must use the same
         * numbers, since changing one routes calls to a different branch.
         */
        @JvmStatic
        val TRANSACTION_chuangJian: Int = 1

        @JvmStatic
        val TRANSACTION_keLong: Int = 2

        @JvmStatic
        val TRANSACTION_tiJiao: Int = 3

        @JvmStatic
        val TRANSACTION_shiFang: Int = 4

        @JvmStatic
        val TRANSACTION_shanChu: Int = 5

        @JvmStatic
        val TRANSACTION_xiuGai: Int = 6

        @JvmStatic
        val TRANSACTION_gengXin: Int = 7

        @JvmStatic
        val TRANSACTION_chaXunByUUID: Int = 8

        @JvmStatic
        val TRANSACTION_chaXunQuanBu: Int = 9

        @JvmStatic
        val TRANSACTION_chaXunDangQian: Int = 10

        @JvmStatic
        val TRANSACTION_sheZhiDangQian: Int = 11
    }
}
