/*
 * Holds one flag, read through isNullable, that says whether values may be null.
 */
package serial

class ValueDescriptor(private val nullable: Boolean) {

	fun isNullable(): Boolean = nullable
}
