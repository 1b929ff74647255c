package collect

/** An immutable copy of the elements it is given. */
class ImmutableListWrapper<E>(elements: Collection<E>) : AbstractList<E>() {

	private val elements: List<E> = ArrayList(elements)

	override val size: Int
		get() = elements.size

	override fun get(index: Int): E = elements[index]

	fun reverse(): ImmutableListWrapper<E> = ImmutableListWrapper(elements.asReversed())
}
