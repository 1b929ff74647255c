/*
 * The same reversed view as ListWrapper, plus the RandomAccess marker interface.
 */
package collect

class RandomAccessListWrapper<E>(forwardList: List<E>) : ListWrapper<E>(forwardList), RandomAccess
