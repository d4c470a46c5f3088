package in.slike.player.v3.tracksetting;

import com.google.android.exoplayer2.source.c1_2;
import com.google.android.exoplayer2.x1_2;
import com.google.common.collect.t_2;

import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.List;

public class TracksInfoProvider {
    private DefaultTrackNameProvider trackNameProvider;

    public TracksInfoProvider() {
    }

    public t_2<TracksInfoProvider.TrackInformation> gatherSupportedTrackInfosOfType(x1_2 trackGroups, int trackType) {
        // Created lazily on the first call from the last context's resources, then reused.
        if (trackNameProvider == null) {
            trackNameProvider = new DefaultTrackNameProvider(CoreUtilsBase.getLastContextUsingReflection().getResources());
        }
        t_2.a_2<TracksInfoProvider.TrackInformation> listBuilder = new t_2.a_2<>();

        List<x1_2.a_2> tempList = trackGroups.c();

        // Output follows group order, then track index within each group. Groups whose e() differs
        // from trackType are skipped.
        for(int groupIndex = 0; groupIndex < tempList.size(); ++groupIndex) {
            x1_2.a_2 trackGroupInfo = tempList.get(groupIndex);
            if (trackGroupInfo.e() == trackType) {
                c1_2 group = trackGroupInfo.c();

                for(int trackIndex = 0; trackIndex < group.a; ++trackIndex) {
                    // Tracks failing i(trackIndex) are left out, so trackIndex values in the
                    // result can have gaps.
                    if (trackGroupInfo.i(trackIndex)) {
                        String trackName = this.trackNameProvider.getTrackName(group.d(trackIndex));
                        listBuilder.a(new TracksInfoProvider.TrackInformation(trackGroups, groupIndex, trackIndex, trackName));
                    }
                }
            }
        }

        return listBuilder.h();
    }
    public static final class TrackInformation {
        public final x1_2.a_2 trackGroupInfo;
        public final int trackIndex;
        public final String trackName;

        public TrackInformation(
                x1_2 trackGroups, int groupIndex, int trackIndex, String trackName) {
            this.trackGroupInfo = trackGroups.c().get(groupIndex);
            this.trackIndex = trackIndex;
            this.trackName = trackName;
        }

        /**
         * Asks the stored group info on every call; nothing is cached here.
         */
        public boolean isSelected() {
            return this.trackGroupInfo.h(this.trackIndex);
        }
    }
}
