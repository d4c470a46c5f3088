package app.rx

/**
 * Subclasses must override both members, since these bodies throw NotImplementedError.
 */
abstract class BaseObserver<T> : io.reactivex.observers.DisposableObserver<T>() {

    override fun onError(e: Throwable) = TODO("not implemented")

    override fun onComplete() = TODO("not implemented")
}
