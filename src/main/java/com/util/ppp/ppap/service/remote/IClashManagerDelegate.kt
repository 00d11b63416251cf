/*
 * Exposes an IClashManager as an Android Binder object, so a caller in another process can reach
 * the wrapped implementation. Each interface method forwards straight to impl. onTransact picks
 * the method from the transaction code, checks the interface token, and reads the arguments from
 * the data parcel in a fixed order. It then calls the method on this object and writes the reply
 * as a no-exception marker followed by the result. The codes and the read and write order in the
 * companion object must match the sending side field for field, or values are read from the wrong
 * positions.
 */
package com.util.ppp.ppap.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.github.kr328.kaidl.suspendTransaction
import com.util.ppp.ppap.core.Clash
import com.util.ppp.ppap.core.model.ConfigurationOverride
import com.util.ppp.ppap.core.model.Provider
import com.util.ppp.ppap.core.model.ProviderList
import com.util.ppp.ppap.core.model.ProxyGroup
import com.util.ppp.ppap.core.model.ProxySort
import com.util.ppp.ppap.core.model.TunnelState
import com.util.ppp.ppap.core.model.UiConfiguration

/**
 * Is open, and onTransact calls this object's own methods rather than impl's, so a subclass that
 * overrides one of the forwarding methods also changes what remote callers get.
 */
open class IClashManagerDelegate(private val impl: IClashManager) : Binder(), IClashManager {
    public override fun huoQuMiYao(name: String): String {
        return impl.huoQuMiYao(name)
    }

    public override fun huoQuMiShi(name: String): String {
        return impl.huoQuMiShi(name)
    }

    public override fun chaXunSuiDaoZhuangTai(): TunnelState {
        return impl.chaXunSuiDaoZhuangTai()
    }

    public override fun chaXunLiuLiangZongJi(): Long {
        return impl.chaXunLiuLiangZongJi()
    }

    public override fun chaXunDaiLiZuMing(shiFouTuiJian: Boolean): List<String> {
        return impl.chaXunDaiLiZuMing(shiFouTuiJian)
    }

    public override fun chaXunDaiLiZu(name: String, proxySort: ProxySort): ProxyGroup {
        return impl.chaXunDaiLiZu(name, proxySort)
    }

    public override fun chaXunPeiZhi(): UiConfiguration {
        return impl.chaXunPeiZhi()
    }

    public override fun chaXunGongYingShang(): ProviderList {
        return impl.chaXunGongYingShang()
    }

    public override fun xiuGaiXuanZeQi(group: String, name: String): Boolean {
        return impl.xiuGaiXuanZeQi(group, name)
    }

    public override suspend fun jianKangJianCha(mingCheng: String): Unit {
        impl.jianKangJianCha(mingCheng)
    }

    public override suspend fun gengXinGongYingShang(leiXing: Provider.Type, mingCheng: String): Unit {
        impl.gengXinGongYingShang(leiXing, mingCheng)
    }

    public override fun chaXunFuGai(slot: Clash.OverrideSlot): ConfigurationOverride {
        return impl.chaXunFuGai(slot)
    }

    public override fun xiuGaiFuGai(slot: Clash.OverrideSlot, configuration: ConfigurationOverride): Unit {
        impl.xiuGaiFuGai(slot, configuration)
    }

    public override fun qingChuFuGai(slot: Clash.OverrideSlot): Unit {
        impl.qingChuFuGai(slot)
    }

    public override fun sheZhiRiZhiJianTingQi(guanChaQi: ILogObserver?): Unit {
        impl.sheZhiRiZhiJianTingQi(guanChaQi)
    }

    /**
     * A code outside the cases below goes to Binder's own handling at the end. Each case refuses a
     * call that has no reply parcel by returning false before reading any argument.
     */
    public override fun onTransact(_code: Int, _data: Parcel, _reply: Parcel?, _flags: Int): Boolean {
        when (_code) {
            TRANSACTION_huoQuMiYao -> {
                if (_reply == null) {
                    return false
                }
                // enforceInterface checks the token the caller wrote against DESCRIPTOR and throws
                // if they differ, so this must come before any argument is read.
                _data.enforceInterface(DESCRIPTOR)
                // readString may return null, and the non-null assertion then throws before
                // huoQuMiYao is called.
                val _result: String = huoQuMiYao(_data.readString()!!)
                _reply.writeNoException()
                _reply.writeString(_result)
                return true
            }

            TRANSACTION_huoQuMiShi -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                val _result: String = huoQuMiShi(_data.readString()!!)
                _reply.writeNoException()
                _reply.writeString(_result)
                return true
            }

            TRANSACTION_chaXunSuiDaoZhuangTai -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                val _result: TunnelState = chaXunSuiDaoZhuangTai()
                _reply.writeNoException()
                // Parcelable results are written with flags 0 and no leading presence int, so the
                // reader must rebuild them with the type's CREATOR directly.
                _result.writeToParcel(_reply, 0)
                return true
            }

            TRANSACTION_chaXunLiuLiangZongJi -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                val _result: Long = chaXunLiuLiangZongJi()
                _reply.writeNoException()
                _reply.writeLong(_result)
                return true
            }

            TRANSACTION_chaXunDaiLiZuMing -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                // A boolean argument arrives as an int, and any nonzero value counts as true, so 2
                // gives the same result as 1.
                val _result: List<String> = chaXunDaiLiZuMing(_data.readInt() != 0)
                _reply.writeNoException()
                // The list goes out as its size followed by each string in order. For example,
                // ["a","b"] is written as 2, "a", "b", and the reader must read the count first.
                _reply.writeInt(_result.size)
                for (e: String in _result) {
                    _reply.writeString(e)
                }
                return true
            }

            TRANSACTION_chaXunDaiLiZu -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                // The sort arrives as an ordinal index into ProxySort.values(). For example, 1
                // selects the second declared constant, so reordering that enum changes what the
                // sender's numbers mean.
                val _result: ProxyGroup = chaXunDaiLiZu(_data.readString()!!, ProxySort.values()[_data.readInt()])
                _reply.writeNoException()
                _result.writeToParcel(_reply, 0)
                return true
            }

            TRANSACTION_chaXunPeiZhi -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                val _result: UiConfiguration = chaXunPeiZhi()
                _reply.writeNoException()
                _result.writeToParcel(_reply, 0)
                return true
            }

            TRANSACTION_chaXunGongYingShang -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                val _result: ProviderList = chaXunGongYingShang()
                _reply.writeNoException()
                _result.writeToParcel(_reply, 0)
                return true
            }

            TRANSACTION_xiuGaiXuanZeQi -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                // Group comes before name in the parcel, matching the parameter order of
                // xiuGaiXuanZeQi.
                val _result: Boolean = xiuGaiXuanZeQi(_data.readString()!!, _data.readString()!!)
                _reply.writeNoException()
                // The Boolean result is sent as 1 for true and 0 for false.
                _reply.writeInt(if (_result) 1 else 0)
                return true
            }

            TRANSACTION_jianKangJianCha -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                // Arguments are read up front; the reply is written once the suspending call completes.
                val group: String = _data.readString()!!
                // suspendTransaction gets both parcels and a block; only the block writes to the
                // reply, and it writes nothing but the no-exception marker because jianKangJianCha
                // returns Unit.
                suspendTransaction(_data, _reply) { reply: Parcel ->
                    jianKangJianCha(group)
                    reply.writeNoException()
                }
                return true
            }

            TRANSACTION_gengXinGongYingShang -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                // Arguments are read up front; the reply is written once the suspending call completes.
                val type: Provider.Type = Provider.Type.values()[_data.readInt()]
                val name: String = _data.readString()!!
                suspendTransaction(_data, _reply) { reply: Parcel ->
                    gengXinGongYingShang(type, name)
                    reply.writeNoException()
                }
                return true
            }

            TRANSACTION_chaXunFuGai -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                // The override slot, like every enum argument here, is an index into values().
                val _result: ConfigurationOverride = chaXunFuGai(Clash.OverrideSlot.values()[_data.readInt()])
                _reply.writeNoException()
                _result.writeToParcel(_reply, 0)
                return true
            }

            TRANSACTION_xiuGaiFuGai -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                // The slot ordinal comes first, then the ConfigurationOverride fields, which its
                // CREATOR reads straight from the same parcel with no presence int in between.
                xiuGaiFuGai(Clash.OverrideSlot.values()[_data.readInt()], ConfigurationOverride.CREATOR.createFromParcel(_data)!!)
                // Methods that return Unit still write the no-exception marker so the caller can
                // tell the call finished normally.
                _reply.writeNoException()
                return true
            }

            TRANSACTION_qingChuFuGai -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                qingChuFuGai(Clash.OverrideSlot.values()[_data.readInt()])
                _reply.writeNoException()
                return true
            }

            TRANSACTION_sheZhiRiZhiJianTingQi -> {
                if (_reply == null) {
                    return false
                }
                _data.enforceInterface(DESCRIPTOR)
                // A leading int of 0 means no observer and leads to sheZhiRiZhiJianTingQi(null).
                // Any other value means a strong binder follows, which unwrap turns into an
                // ILogObserver.
                val observer: ILogObserver? = if (_data.readInt() != 0) {
                    unwrap(_data.readStrongBinder()!!, ILogObserver::class)
                } else {
                    null
                }
                sheZhiRiZhiJianTingQi(observer)
                _reply.writeNoException()
                return true
            }
        }
        return super.onTransact(_code, _data, _reply, _flags)
    }

    /**
     * Returns the same token that enforceInterface checks in every case above.
     */
    public override fun getInterfaceDescriptor(): String {
        return DESCRIPTOR
    }

    /**
     * Each code is FIRST_CALL_TRANSACTION plus the method's index from 0 to 14, so they form one
     * unbroken run and no two share a value. For example, TRANSACTION_chaXunDaiLiZu is
     * FIRST_CALL_TRANSACTION + 5.
     */
    companion object {
        @JvmStatic
        val DESCRIPTOR: String = "com.util.ppp.ppap.service.remote.IClashManager"

        @JvmStatic
        val TRANSACTION_huoQuMiYao: Int = (IBinder.FIRST_CALL_TRANSACTION + 0)

        @JvmStatic
        val TRANSACTION_huoQuMiShi: Int = (IBinder.FIRST_CALL_TRANSACTION + 1)

        @JvmStatic
        val TRANSACTION_chaXunSuiDaoZhuangTai: Int = (IBinder.FIRST_CALL_TRANSACTION + 2)

        @JvmStatic
        val TRANSACTION_chaXunLiuLiangZongJi: Int = (IBinder.FIRST_CALL_TRANSACTION + 3)

        @JvmStatic
        val TRANSACTION_chaXunDaiLiZuMing: Int = (IBinder.FIRST_CALL_TRANSACTION + 4)

        @JvmStatic
        val TRANSACTION_chaXunDaiLiZu: Int = (IBinder.FIRST_CALL_TRANSACTION + 5)

        @JvmStatic
        val TRANSACTION_chaXunPeiZhi: Int = (IBinder.FIRST_CALL_TRANSACTION + 6)

        @JvmStatic
        val TRANSACTION_chaXunGongYingShang: Int = (IBinder.FIRST_CALL_TRANSACTION + 7)

        @JvmStatic
        val TRANSACTION_xiuGaiXuanZeQi: Int = (IBinder.FIRST_CALL_TRANSACTION + 8)

        /**
         * The suspending methods have codes 9 and 10, between the plain calls; adding or moving a
         * method shifts every later index and must be matched on the sending side.
         */
        @JvmStatic
        val TRANSACTION_jianKangJianCha: Int = (IBinder.FIRST_CALL_TRANSACTION + 9)

        @JvmStatic
        val TRANSACTION_gengXinGongYingShang: Int = (IBinder.FIRST_CALL_TRANSACTION + 10)

        @JvmStatic
        val TRANSACTION_chaXunFuGai: Int = (IBinder.FIRST_CALL_TRANSACTION + 11)

        @JvmStatic
        val TRANSACTION_xiuGaiFuGai: Int = (IBinder.FIRST_CALL_TRANSACTION + 12)

        @JvmStatic
        val TRANSACTION_qingChuFuGai: Int = (IBinder.FIRST_CALL_TRANSACTION + 13)

        /**
         * This is the last code, FIRST_CALL_TRANSACTION + 14, so a new method would take the next
         * index after it.
         */
        @JvmStatic
        val TRANSACTION_sheZhiRiZhiJianTingQi: Int = (IBinder.FIRST_CALL_TRANSACTION + 14)
    }
}
