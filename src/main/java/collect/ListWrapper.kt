package collect

/** A read-only view of forwardList in reverse order. */
open class ListWrapper<E>(val forwardList: List<E>) : AbstractList<E>() {

	override val size: Int
		get() = forwardList.size

	override fun get(index: Int): E = forwardList[size - 1 - index]
}
