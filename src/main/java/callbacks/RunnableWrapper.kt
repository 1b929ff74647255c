package callbacks

import app.fonts.FontLoader

/** Tells the loader that it changed, when the looper that it was posted to runs it. */
class RunnableWrapper(private val loader: FontLoader) : Runnable {

	override fun run() = loader.onUpdate(true)
}
