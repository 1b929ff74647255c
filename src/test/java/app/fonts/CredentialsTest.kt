/*
 * Checks three FontLoader companion helpers: mapping DOM credential exception types to codes,
 * wrapping read failures so that they name the file, and making parent directories.
 */
package app.fonts

import app.fonts.FontLoader.Companion.createDomException
import app.fonts.FontLoader.Companion.createParentDirs
import app.fonts.FontLoader.Companion.readFileOrThrow
import credentials.DomFallbackException
import domerrors.DomCode
import domexceptions.DomExceptionBuilder
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import storage.SuspendCancellation

class CredentialsTest {

	@Test
	fun createDomException() {
		val names = "ABORT CONSTRAINT DATA_CLONE DATA ENCODING HIERARCHY_REQUEST IN_USE_ATTRIBUTE INVALID_CHARACTER " +
			"INVALID_MODIFICATION INVALID_NODE_TYPE INVALID_STATE NAMESPACE NETWORK NO_MODIFICATION_ALLOWED NOT_ALLOWED " +
			"NOT_FOUND NOT_READABLE NOT_SUPPORTED OPERATION OPT_OUT QUOTA_EXCEEDED READ_ONLY SECURITY SYNTAX TIMEOUT " +
			"TRANSACTION_INACTIVE UNKNOWN VERSION WRONG_DOCUMENT"
		// Each name's position in the list is its expected code, so ABORT is 0 and WRONG_DOCUMENT
		// is 28; reordering the names changes every code after the change.
		names.split(" ").forEachIndexed { code, name ->
			val type = "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_${name}_ERROR"
			val failure = createDomException(type, "message $code") as DomExceptionBuilder
			assertEquals(DomCode(code), failure.code)
			assertEquals("message $code", failure.message)
		}
		// An unknown type falls back to DomFallbackException, which keeps the type text and the
		// message.
		val fallback = createDomException("custom/TYPE_OTHER", "other") as DomFallbackException
		assertEquals("custom/TYPE_OTHER", fallback.type)
		assertEquals("other", fallback.message)
	}

	@Test
	fun readFileOrThrow() {
		val file = File.createTempFile("read", null)
		assertEquals("value", runBlocking { readFileOrThrow(file) { "value" } })
		val cause = IOException("failed")
		// An IOException from the block comes back wrapped in a new IOException that names the
		// file path and has the original as its cause.
		val error = assertThrows(IOException::class.java) { runBlocking { readFileOrThrow(file) { throw cause } } }
		assertSame(cause, error.cause)
		assertTrue(error.message!!.contains(file.path))
		val cancellation = SuspendCancellation()
		// SuspendCancellation is passed on as the same instance rather than wrapped.
		assertSame(cancellation, assertThrows(IOException::class.java) { runBlocking { readFileOrThrow(file) { throw cancellation } } })
		file.delete()
	}

	@Test
	fun createParentDirs() {
		val root = Files.createTempDirectory("dirs").toFile()
		val nested = File(root, "a/b/c.txt")
		createParentDirs(nested)
		assertTrue(nested.parentFile!!.isDirectory)
		// A second call on directories that already exist must not throw.
		createParentDirs(nested)
		val plain = File(root, "plain").apply { writeText("") }
		// A regular file where a parent directory should go makes the call fail with IOException.
		assertThrows(IOException::class.java) { createParentDirs(File(plain, "d/e.txt")) }
		root.deleteRecursively()
	}
}
