/*
 * Holds one shared PublishSubject of Int that other classes emit to and subscribe to.
 */
package session.tracking

import io.reactivex.subjects.PublishSubject

class CounterSubject {
    val counterSubject = PublishSubject.create<Int>()

}
