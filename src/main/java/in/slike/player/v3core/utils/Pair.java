/*
 * Holds two immutable references side by side; create builds the same object as the constructor,
 * with its types inferred from the arguments.
 */
package in.slike.player.v3core.utils;

/** Two values held together. */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<>(a, b);
    }
}
