/*
 * Calls the FontLoader companion helpers once each and prints what comes back: a font choice for
 * bold, a list through wrapAsList, DOM exceptions for a known and an unknown type, and two edits
 * on one store.
 */
package app.fonts

import android.graphics.Typeface
import credentials.DomFallbackException
import domexceptions.DomExceptionBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import provider.FontInfo

/**
 * A short caller of the library, run under Robolectric by the README's example command. It prints
 * what the calls give back and asserts nothing: it is not a test.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

	@Test
	fun run() {
		val fonts = arrayOf(FontInfo(400, false), FontInfo(700, true), FontInfo(800, false))
		// The array is non-empty, and FontsTest gets null only from an empty one; FontsTest also
		// expects 700 italic to beat 800 upright for BOLD.
		val best = FontLoader.findBestMatchFont(fonts, Typeface.BOLD)!!
		println("best font for bold: weight ${best.weight}, italic ${best.italic}")
		println("[a, b, c] as a list: ${FontLoader.wrapAsList(listOf("a", "b", "c"))}")
		val type = "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR"
		// TIMEOUT sits at index 24 in CredentialsTest's list of names, so the printed code should
		// be 24.
		val known = FontLoader.createDomException(type, "took too long") as DomExceptionBuilder
		println("known type: ${known.javaClass.simpleName}, code ${known.code.value}, message '${known.message}'")
		val unknown = FontLoader.createDomException("custom/TYPE_OTHER", "no such type") as DomFallbackException
		println("unknown type: ${unknown.javaClass.simpleName}, type ${unknown.type}, message '${unknown.message}'")
		val store = FontLoader.createDataStore("settings", null, null, 0)
		runBlocking {
			// The first block ignores the null start value; the second builds on the stored
			// "size=12" and leaves "size=12; weight=700".
			println("first edit: " + FontLoader.runWithStore(store) { "size=12" })
			println("second edit: " + FontLoader.runWithStore(store) { "$it; weight=700" })
		}
	}
}
