/*
 * Switch lookup table from PlayerState ordinal to a 1-based case index: ENDED 1, PAUSED 2, PLAYING
 * 3. Every other state keeps 0 and so goes to a switch's default branch.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.a.a.i;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

public final class c_2 {
    public static final int[] $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2;

    static {
        int[] iArr = new int[PlayerState.values().length];
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2 = iArr;
        iArr[PlayerState.ENDED.ordinal()] = 1;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$a$a$d_2[PlayerState.PLAYING.ordinal()] = 3;
    }
}
