/*
 * Checks Typeface creation from a raw resource, the font-matching rules, and that change notices
 * reach onUpdate only once the main looper runs.
 */
package app.fonts

import android.graphics.Typeface
import android.os.Looper
import app.fonts.FontLoader.Companion.findBestMatchFont
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import provider.FontInfo

@RunWith(RobolectricTestRunner::class)
class FontsTest {

	@Test
	fun createFromResourceFile() {
		val context = RuntimeEnvironment.getApplication()
		val loader = TestLoader()
		assertNotNull(loader.createFromResourceFile(context, context.resources, android.R.drawable.ic_delete, "", Typeface.NORMAL))
		// An id that the test expects not to resolve gives null, and in both cases the temporary
		// copy must be gone from the cache dir afterwards.
		assertNull(loader.createFromResourceFile(context, context.resources, 0x7f0fffff, "", Typeface.NORMAL))
		assertEquals(0, context.cacheDir.listFiles()!!.size)
	}

	@Test
	fun findBestMatchFont() {
		val regular = FontInfo(400, false)
		val bold = FontInfo(700, false)
		val boldItalic = FontInfo(700, true)
		val heavy = FontInfo(800, false)
		assertSame(boldItalic, findBestMatchFont(arrayOf(regular, bold, boldItalic, heavy), Typeface.BOLD_ITALIC))
		// Against BOLD, 700 italic beats 800 upright, so here an exact weight wins over a matching
		// italic flag.
		assertSame(boldItalic, findBestMatchFont(arrayOf(heavy, boldItalic), Typeface.BOLD))
		val light = FontInfo(600, false)
		// 600 and 800 are both 100 away from 700; the test expects 600, which is also listed
		// first.
		assertSame(light, findBestMatchFont(arrayOf(light, heavy), Typeface.BOLD))
		assertNull(findBestMatchFont(emptyArray(), Typeface.NORMAL))
	}

	@Test
	fun notifyChanged() {
		val loader = TestLoader()
		loader.notifyChanged()
		// notifyChanged only posts, so nothing arrives until the main looper is idled.
		assertEquals(emptyList<Boolean>(), loader.updates)
		shadowOf(Looper.getMainLooper()).idle()
		assertEquals(listOf(true), loader.updates)
	}
}
