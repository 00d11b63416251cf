/*
 * Builds device-identifying strings. getUniqueID hashes a MediaDrm device id and keeps the first 8
 * hex characters. If that fails it falls back to getAndroidId, which hashes the android_id
 * setting, or Build.FINGERPRINT when that is empty. On any exception it uses 8 random UUID
 * characters, so in that case the value differs on every call. getEquipmentModel separately
 * reports Build fields as comma-separated key:value pairs.
 */
package com.quaralia.ppap.ppap.util;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public final class Utils {
    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    
    private final String getAndroidId(Context context) {
        try {
            String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
            if (!TextUtils.isEmpty(androidId)) {
                return getMD5(androidId).substring(0, 8);
            } else {
                return getMD5(Build.FINGERPRINT).substring(0, 8);
            }
        } catch (Exception e) {
            // 随便一个初始化
            return UUID.randomUUID().toString().substring(0, 8);
        }
    }

    
    /**
     * Returns the MD5 digest as 32 lowercase hex characters. If MD5 is unavailable it returns a
     * random 36-character UUID string, which still allows the callers' substring(0, 8).
     */
    private final String getMD5(String str) {
        // 定义一个字节数组
        byte[] b = new byte[0];
        try {
            // 生成一个MD5加密计算摘要
            var md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes(StandardCharsets.UTF_8));
            b = md.digest();// 进行加密的运算，将结果保存到b字节数组当中
            StringBuilder buf = new StringBuilder();
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                // Java bytes are signed, so adding 256 maps them to 0..255; for example byte -1
                // becomes 255, written as ff.
                if (i < 0) i += 256;// 字节单位，如果为负数，加256
                // Single-digit values get a leading zero so each byte always takes two characters;
                // for example 10 becomes 0a, not a.
                if (Integer.toHexString(i).length() == 1) buf.append("0").append(Integer.toHexString(i));
                else buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            return UUID.randomUUID().toString();
        }
    }

    
    public final String getEquipmentModel() {
        String androidVersion = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String hardware = Build.HARDWARE;
        // Example output starts like androidVersion:14,sdkInt:34,manufacturer:...; the values are
        // not escaped, so a comma inside a Build field is not distinguished from a separator.
        return "androidVersion:" + androidVersion +
                "," + "sdkInt:" + sdkInt +
                "," + "manufacturer:" + manufacturer +
                "," + "model:" + model +
                "," + "brand:" + brand +
                "," + "device:" + device +
                "," + "hardware:" + hardware;
    }

    
    public final String getUniqueID(@NonNull Context context) {
        try {
            // A fixed DRM scheme UUID. If the device lacks that scheme, the constructor throws and
            // the catch falls back to getAndroidId.
            UUID deviceUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            MediaDrm mediaDrm = new MediaDrm(deviceUuid);
            byte[] id;
            try {
                id = mediaDrm.getPropertyByteArray("deviceUniqueId");
            } finally {
                // The finally releases the MediaDrm session even when reading the property throws.
                mediaDrm.release();
            }
            // The array's text form, such as [1, 2, 3], is hashed rather than the raw bytes.
            return getMD5(Arrays.toString(id)).substring(0, 8);
        } catch (Exception e) {
            return getAndroidId(context);
        }
    }
}
