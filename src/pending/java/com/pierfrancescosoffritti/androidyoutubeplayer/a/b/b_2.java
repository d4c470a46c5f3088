package com.pierfrancescosoffritti.androidyoutubeplayer.a.b;

import com.pierfrancescosoffritti.androidyoutubeplayer.a.a.d_2;

public final class b_2 {
    public static final int[] $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2;

    static {
        // Indexed by ordinal and sized from values(). Only ENDED, PAUSED and PLAYING map to cases
        // 1 to 3; the rest stay 0 and take the default branch.
        int[] iArr = new int[d_2.values().length];
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2 = iArr;
        iArr[d_2.ENDED.ordinal()] = 1;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[d_2.PAUSED.ordinal()] = 2;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[d_2.PLAYING.ordinal()] = 3;
    }
}
