/*
 * Holds one process-wide ad state and a playing flag that any code can read or set.
 */
package `in`.slike.player.v3.ads

object ImaAdState {
    var currentState: State = State.IDLE()
    var isImaAdPlaying = false

    /**
     * Each state is a class rather than an object, so check it with is, not ==.
     */
    sealed class State {
        class IDLE : State()
        class LOADED : State()
        class PLAYING : State()
        class PAUSED : State()
        class ERROR : State()
        class COMPLETED : State()
        class STOPED : State()
    }


}
