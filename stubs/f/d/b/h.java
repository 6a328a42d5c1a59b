// Stand-in for the shrunk Kotlin runtime's Intrinsics that the compiled billing logger calls.
// Not shipped: the game's own build has it.
package f.d.b;

import kotlin.jvm.internal.Intrinsics;

public final class h {
    /**
     * The non-null parameter check: throws a NullPointerException naming the parameter when value
     * is null.
     */
    public static void d(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
