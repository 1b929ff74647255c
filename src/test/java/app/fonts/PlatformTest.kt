/*
 * Checks the platform helpers: the class loader from the shared loader thread, trace detection
 * above and below API 29, how reflective failures are rethrown or dropped, parcel unmarshalling,
 * and manifest meta-data with its fallback keys. A test that changes SDK_INT restores it in
 * finally, so later tests see the real level.
 */
package app.fonts

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.Trace
import app.fonts.FontLoader.Companion.checkReflectionGuard
import app.fonts.FontLoader.Companion.getDynamiteClassLoader
import app.fonts.FontLoader.Companion.isTraceEnabled
import app.fonts.FontLoader.Companion.logReflectionError
import app.fonts.FontLoader.Companion.readAppMetadata
import app.fonts.FontLoader.Companion.unmarshall
import appinfo.AppMetadata
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import meta.MetadataKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrace
import org.robolectric.util.ReflectionHelpers
import parcel.ParcelEntity

@RunWith(RobolectricTestRunner::class)
class PlatformTest {

	@Test
	fun dynamiteClassLoader() {
		// The loader thread sets its class loader inside run, after it has started, so early calls
		// may return null; the loop polls for up to 5 seconds.
		val deadline = System.currentTimeMillis() + 5000
		var loader = getDynamiteClassLoader()
		while (loader == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(10)
			loader = getDynamiteClassLoader()
		}
		assertSame(FontLoader::class.java.classLoader, loader)
		val thread = FontLoader.dynamiteLoaderThread!!
		assertEquals("GmsDynamite", thread.name)
		assertEquals("dynamiteLoader", thread.threadGroup!!.name)
		// A second call must reuse the same thread, so its group still holds exactly one active
		// thread.
		assertSame(loader, getDynamiteClassLoader())
		assertEquals(1, thread.threadGroup!!.activeCount())
	}

	@Test
	fun traceEnabled() {
		ShadowTrace.setEnabled(true)
		assertTrue(isTraceEnabled())
		val sdk = Build.VERSION.SDK_INT
		// Lowering SDK_INT to 28 sends isTraceEnabled down its reflective path, which leaves
		// isTagEnabledMethod and traceTagApp set.
		ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
		try {
			// Below 29 the hidden Trace.isTagEnabled answers, and Robolectric leaves its tags off.
			assertFalse(isTraceEnabled())
			assertNotNull(FontLoader.isTagEnabledMethod)
			assertEquals(Trace.TRACE_TAG_APP, FontLoader.traceTagApp)
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
		}
	}

	@Test
	fun logReflectionError() {
		val runtime = IllegalStateException()
		// An InvocationTargetException around an unchecked exception rethrows that exception
		// itself; around a checked one, the cause comes back wrapped in a RuntimeException.
		assertSame(runtime, assertThrows(IllegalStateException::class.java) { logReflectionError("m", InvocationTargetException(runtime)) })
		val checked = IOException()
		assertSame(checked, assertThrows(RuntimeException::class.java) { logReflectionError("m", InvocationTargetException(checked)) }.cause)
		// A NoSuchMethodException returns without throwing.
		logReflectionError("m", NoSuchMethodException())
	}

	@Test
	fun checkReflectionGuard() {
		assertTrue(checkReflectionGuard("m") { true })
		assertFalse(checkReflectionGuard("m") { false })
		// ClassNotFoundException and NoSuchMethodException from the block count as false, while
		// the IllegalStateException below propagates.
		assertFalse(checkReflectionGuard("m") { throw ClassNotFoundException() })
		assertFalse(checkReflectionGuard("m") { throw NoSuchMethodException() })
		assertThrows(IllegalStateException::class.java) { checkReflectionGuard("m") { throw IllegalStateException() } }
	}

	class Point(val x: Int, val label: String?) : ParcelEntity() {
		override fun describeContents() = 0

		/**
		 * The int is written before the string, and PointCreator must read them back in that same
		 * order.
		 */
		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeInt(x)
			dest.writeString(label)
		}
	}

	object PointCreator : Parcelable.Creator<Point> {
		override fun createFromParcel(source: Parcel) = Point(source.readInt(), source.readString())
		override fun newArray(size: Int) = arrayOfNulls<Point>(size)
	}

	@Test
	fun unmarshall() {
		val parcel = Parcel.obtain()
		Point(7, "seven").writeToParcel(parcel, 0)
		val bytes = parcel.marshall()
		parcel.recycle()
		// The expected values need unmarshall to let the creator read the bytes from the start of
		// the parcel.
		val point = unmarshall(bytes, PointCreator) as Point
		assertEquals(7, point.x)
		assertEquals("seven", point.label)
	}

	@Test
	fun readAppMetadata() {
		val context = RuntimeEnvironment.getApplication()
		// Editing the shadow package manager's own ApplicationInfo is what makes these changes
		// reach readAppMetadata.
		val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
		info.nativeLibraryDir = "/data/lib"
		info.metaData = null
		// With no meta-data bundle both values are null, but nativeLibraryDir is still read.
		assertEquals(AppMetadata(null, null, "/data/lib"), readAppMetadata(context))
		info.metaData = Bundle()
		info.metaData.putString(MetadataKeys.IDENTIFIER_FALLBACK.key, "id2")
		info.metaData.putString(MetadataKeys.SECONDARY_FALLBACK.key, "second2")
		assertEquals(AppMetadata("id2", "second2", "/data/lib"), readAppMetadata(context))
		// Once the primary keys are set, they win over the fallback values that are still in the
		// bundle.
		info.metaData.putString(MetadataKeys.IDENTIFIER.key, "id")
		info.metaData.putString(MetadataKeys.SECONDARY.key, "second")
		assertEquals(AppMetadata("id", "second", "/data/lib"), readAppMetadata(context))
	}
}
