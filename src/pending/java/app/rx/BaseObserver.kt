package app.rx

/**
 * Subclasses must override both members, since these bodies throw NotImplementedError.
 */
abstract class BaseObserver<T> : h.a.i.a<T>() {

    override fun onError(e: Throwable) = TODO("not implemented")

    override fun a() = TODO("not implemented")
}
