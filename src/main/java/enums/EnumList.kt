package enums

/** A read-only list of the given enum constants. */
class EnumList(private val constants: Array<out Enum<*>>) : AbstractList<Enum<*>>() {

	override val size: Int
		get() = constants.size

	override fun get(index: Int): Enum<*> = constants[index]
}
