/*
 * Returns ref unchanged, or throws a NullPointerException with no message.
 */
package common

object Preconditions {

	fun <T> checkNotNull(ref: T?): T = ref ?: throw NullPointerException()
}
