/*
 * Robolectric tests that fix what the compat helpers and the generated DataBinderMapperImpl return
 * on the simulated platform.
 */
package com.util.ppp.ppap.common

import android.app.PendingIntent
import android.content.pm.PackageInfo
import android.widget.TextView
import com.util.ppp.ppap.common.compat.HtmlKt
import com.util.ppp.ppap.common.compat.PackageKt
import com.util.ppp.ppap.common.compat.ViewKt
import com.util.ppp.ppap.common.compat.currentProcessName
import com.util.ppp.ppap.common.compat.pendingIntentFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CompatTest {
    @Test
    fun compatHelpersAnswerAsWritten() {
        val app = RuntimeEnvironment.getApplication()
        // Without mutable, FLAG_IMMUTABLE is added to the given flags; mutable with no flags gives
        // FLAG_MUTABLE alone.
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE, pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        assertEquals(PendingIntent.FLAG_MUTABLE, pendingIntentFlags(0, mutable = true))
        assertEquals("bold", HtmlKt.fromHtmlCompat("<b>bold</b>").toString())
        // 4294967301 is 2^32 + 5, past the Int range, so this checks that the long version code
        // comes back whole rather than as its low 32 bits, which would be 5.
        assertEquals(4294967301L, PackageKt.getVersionCodeCompat(PackageInfo().apply { longVersionCode = 4294967301L }))
        assertEquals(app.packageName, app.currentProcessName)
        assertThrows(UnsupportedOperationException::class.java) { ViewKt.getTextAppearance(TextView(app)) }
    }

    @Test
    fun dataBinderMapperKnowsOnlyTheAllId() {
        val mapper = DataBinderMapperImpl()
        // Only BR id 0 has a name, and id 1 gives null; unknown or null layout tags map to 0.
        assertEquals("_all", mapper.convertBrIdToString(0))
        assertNull(mapper.convertBrIdToString(1))
        assertEquals(0, mapper.getLayoutId(null))
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"))
        assertEquals(1, mapper.collectDependencies().size)
    }
}
