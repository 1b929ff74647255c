/*
 * Throws IllegalArgumentException with the message; the Nothing return type ends the caller's
 * flow.
 */
package checks

object ArgumentErrors {

	fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
