package edit

/** An edit of a store's value: the block gets the current value and returns the new one. */
class EditTransform(private val block: suspend (Any?) -> Any?, val x: Any?, val n: Int) {

	suspend operator fun invoke(current: Any?): Any? = block(current)
}
