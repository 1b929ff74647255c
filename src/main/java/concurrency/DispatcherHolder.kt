/*
 * Exposes Dispatchers.IO, the shared pool for blocking work, as one value.
 */
package concurrency

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherHolder {

	val io: CoroutineDispatcher = Dispatchers.IO
}
