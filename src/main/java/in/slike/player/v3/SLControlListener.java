/*
 * Every callback defaults to false, so a host overrides only the taps it wants to handle and
 * leaves the rest to the player.
 */
package in.slike.player.v3;

/** Host of the player controls: told of next, previous, picture-in-picture and close taps. */
public interface SLControlListener {
    /** True when the host handled the tap itself. */
    default boolean onNextClick(int position) {
        return false;
    }

    default boolean onPrevClick(int position) {
        return false;
    }

    default boolean onPipClick(int position) {
        return false;
    }

    default boolean onCloseButton(int position) {
        return false;
    }
}
