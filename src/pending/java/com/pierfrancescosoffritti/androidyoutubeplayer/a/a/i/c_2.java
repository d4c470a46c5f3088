package com.pierfrancescosoffritti.androidyoutubeplayer.a.a.i;

import com.pierfrancescosoffritti.androidyoutubeplayer.a.a.d_2;

public final class c_2 {
    public static final int[] $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2;

    static {
        // Sized by the enum's value count and indexed by ordinal, so reordering constants keeps it
        // valid. Unlisted constants stay 0 and fall to the default branch.
        int[] iArr = new int[d_2.values().length];
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2 = iArr;
        iArr[d_2.ENDED.ordinal()] = 1;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[d_2.PAUSED.ordinal()] = 2;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[d_2.PLAYING.ordinal()] = 3;
    }
}
