/*
 * Holds one shared PublishSubject of String for project codes.
 */
package session.tracking

import io.reactivex.subjects.PublishSubject

class ProjectCodeSubject {
    val projectCodeSubject = PublishSubject.create<String>()

}
