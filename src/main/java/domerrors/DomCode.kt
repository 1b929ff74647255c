/*
 * One Int DOM error code; as a data class, equal codes compare equal.
 */
package domerrors

data class DomCode(val value: Int)
