// Stand-in for the shrunk Kotlin runtime's synthetic-constructor marker. Not shipped: the game's own
// build has it.
package f.d.b;

public final class f_2 {
    private f_2() {
    }
}
