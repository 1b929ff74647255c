package util

import android.content.Context
import android.content.res.Resources
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext

object SharedUtils {

	/** A new empty file in the cache dir, or null when it can't be made. */
	fun createTempFile(context: Context): File? = try {
		File.createTempFile("font", null, context.cacheDir)
	} catch (e: IOException) {
		null
	}

	fun copyToFile(file: File, resources: Resources, id: Int): Boolean = try {
		resources.openRawResource(id).use { input -> file.outputStream().use { input.copyTo(it) } }
		true
	} catch (e: IOException) {
		false
	}

	fun combine(a: CoroutineContext, b: CoroutineContext): CoroutineContext = a + b
}
