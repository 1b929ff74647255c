/*
 * A FontLoader subclass for the tests: its other overrides do nothing or return null, this or
 * Unit.
 */
package app.fonts

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import fontres.FontFamily
import provider.FontInfo

/** The smallest FontLoader: it keeps what onUpdate is given. */
class TestLoader : FontLoader() {

	/**
	 * Holds one entry per onUpdate call, in call order; FontsTest expects [true] once the main
	 * looper has run.
	 */
	val updates = mutableListOf<Boolean>()

	override fun onUpdate(value: Boolean) {
		updates += value
	}

	override fun setBlocking(value: Boolean) = Unit
	override fun resolveSubFamily(s: String, l: (Any?) -> Any?): FontLoader = this
	override fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? = null
	override fun createFromFontFamily(context: Context, fontFamily: FontFamily, resources: Resources, i: Int): Typeface? = null
	override fun setCachedTypeface(typeface: Typeface) = Unit
	override fun createTypeface(): Any = Unit
}
