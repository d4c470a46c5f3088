/*
 * Holds three immutable references together; create builds one with its types inferred from the
 * arguments, the same way Pair.create does for two.
 */
package in.slike.player.v3core.utils;

/** Three values held together. */
public class Triplet<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triplet(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triplet<A, B, C> create(A a, B b, C c) {
        return new Triplet<>(a, b, c);
    }
}
