/*
 * Generic helpers that pair two iterables by position, run a block only when two values are
 * non-null, and find or remove the first list item matching a predicate.
 */
@file:JvmName("ExtentionsKt")

package `in`.slike.player.v3

fun <T1, T2, R> Iterable<T1>.combine(
    second: Iterable<T2>?,
    block: (first: T1, second: T2?) -> R
): List<R> {
    // The result's length follows this iterable: [1,2,3] with [a] gives block(1,a), block(2,null),
    // block(3,null), and extra items of second are ignored.
    val firstIterator = this.iterator()
    val secondIterator = second?.iterator()
    return buildList {
        while (firstIterator.hasNext()) add(
            block(
                firstIterator.next(),
                if (secondIterator?.hasNext() == true) secondIterator.next() else null
            )
        )
    }
}

fun <T1, T2, R> nullCheckTwo(first: T1?, second: T2?, block: (first: T1, second: T2) -> R): R? {
    return if(first != null && second != null) block(first, second) else null
}

// Returns the first matching item; the list itself is left unchanged
fun <T> ArrayList<T>.removeTillFound(condition: (item: T)-> Boolean): T? {
    if(this.isEmpty()) return null
    this.forEach {
        if(condition.invoke(it)){
            return it
        }
    }
    return null
}
fun <T> ArrayList<T>.removeifAndReturn(condition: (item: T)-> Boolean): T? {
    if(this.isEmpty()) return null
    this.forEach {
        // It returns right after removing the first match, so iteration stops at that change.
        if(condition.invoke(it) && this.remove(it))return it
    }
    return null
}
