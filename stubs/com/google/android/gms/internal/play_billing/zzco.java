package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.List;

/** Stand-in for the billing library's immutable list; zzl() is the empty one. */
public final class zzco {
    private zzco() {}

    public static <E> List<E> zzl() {
        return Collections.emptyList();
    }
}
