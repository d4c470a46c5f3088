/*
 * Builds two switch lookup tables, each indexed by PlayerState ordinal and sized to the enum, so
 * every state has an in-range slot. The first gives ENDED, PAUSED, PLAYING and UNSTARTED the case
 * indices 1–4. The second gives seven states their own order. Any state a table leaves out reads
 * 0, which a switch treats as its default branch.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.a.b.e;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

public final class b_2 {
    public static final int[] $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2;
    /**
     * The second table's order differs from the first: PLAYING 1, PAUSED 2, VIDEO_CUED 3,
     * BUFFERING 4, UNSTARTED 5, UNKNOWN 6, ENDED 7.
     */
    public static final int[] $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2$;

    static {
        int[] iArr = new int[PlayerState.values().length];
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2 = iArr;
        iArr[PlayerState.ENDED.ordinal()] = 1;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[PlayerState.PLAYING.ordinal()] = 3;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[PlayerState.UNSTARTED.ordinal()] = 4;
        int[] iArr2 = new int[PlayerState.values().length];
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2$ = iArr2;
        iArr2[PlayerState.PLAYING.ordinal()] = 1;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2$[PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2$[PlayerState.VIDEO_CUED.ordinal()] = 3;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2$[PlayerState.BUFFERING.ordinal()] = 4;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2$[PlayerState.UNSTARTED.ordinal()] = 5;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2$[PlayerState.UNKNOWN.ordinal()] = 6;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2$[PlayerState.ENDED.ordinal()] = 7;
    }
}
