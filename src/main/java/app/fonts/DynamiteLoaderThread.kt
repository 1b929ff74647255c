package app.fonts

/**
 * The thread whose context class loader getDynamiteClassLoader hands out. It sets that loader
 * under its own lock, then waits on itself so that later calls find it by name. A daemon, so it
 * never holds the process open.
 */
class DynamiteLoaderThread(group: ThreadGroup, name: String) : Thread(group, name) {

	init {
		isDaemon = true
	}

	override fun run() {
		synchronized(this) {
			contextClassLoader = FontLoader::class.java.classLoader
			try {
				while (true) {
					(this as Object).wait()
				}
			} catch (e: InterruptedException) {
				// An interrupt ends the thread.
			}
		}
	}
}
