/*
 * Wraps a context in a CoroutineScope, which adds a Job when none is present.
 */
package concurrency

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

object CoroutineScopes {

	fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}
