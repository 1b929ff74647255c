package scheduling

import concurrency.DispatcherHolder
import kotlin.coroutines.CoroutineContext

/** The context that every store runs on. */
object DataStoreScope {

	val instance: CoroutineContext = DispatcherHolder.io
}
