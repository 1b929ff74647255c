/*
 * Throws a RuntimeException with t as its cause, even when t is null.
 */
package compat

object Failures {

	fun wrapAndThrow(t: Throwable?): Nothing = throw RuntimeException(t)
}
