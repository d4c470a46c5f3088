/*
 * Builds an immutable list of TrackInformation for one track type from a Tracks snapshot, naming
 * each supported track with ExoPlayer's DefaultTrackNameProvider. Each entry keeps its
 * Tracks.Group and index within it. isSelected asks that group, so it answers for the snapshot the
 * list was built from, and a new list has to be gathered after tracks change.
 */
package in.slike.player.v3.tracksetting;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.Tracks;
import com.google.common.collect.ImmutableList;

import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.List;

public class TracksInfoProvider {
    private DefaultTrackNameProvider trackNameProvider;

    public TracksInfoProvider() {
    }

    public ImmutableList<TracksInfoProvider.TrackInformation> gatherSupportedTrackInfosOfType(Tracks trackGroups, int trackType) {
        // Created on the first call from the current context's resources and reused after that.
        if (trackNameProvider == null) {
            trackNameProvider = new DefaultTrackNameProvider(CoreUtilsBase.getLastContextUsingReflection().getResources());
        }
        ImmutableList.Builder<TracksInfoProvider.TrackInformation> listBuilder = new ImmutableList.Builder<>();

        List<Tracks.Group> tempList = trackGroups.getGroups();

        // Output follows group order, then track index within each group. Groups whose getType() differs
        // from trackType are skipped.
        for(int groupIndex = 0; groupIndex < tempList.size(); ++groupIndex) {
            Tracks.Group trackGroupInfo = tempList.get(groupIndex);
            if (trackGroupInfo.getType() == trackType) {
                TrackGroup group = trackGroupInfo.getMediaTrackGroup();

                for(int trackIndex = 0; trackIndex < group.length; ++trackIndex) {
                    // Tracks failing isTrackSupported(trackIndex) are left out, so trackIndex values in the
                    // result can have gaps.
                    if (trackGroupInfo.isTrackSupported(trackIndex)) {
                        String trackName = this.trackNameProvider.getTrackName(group.getFormat(trackIndex));
                        // The constructor gets the whole Tracks plus groupIndex and looks the
                        // group up again itself.
                        listBuilder.add(new TracksInfoProvider.TrackInformation(trackGroups, groupIndex, trackIndex, trackName));
                    }
                }
            }
        }

        return listBuilder.build();
    }
    public static final class TrackInformation {
        public final Tracks.Group trackGroupInfo;
        public final int trackIndex;
        public final String trackName;

        public TrackInformation(
                Tracks trackGroups, int groupIndex, int trackIndex, String trackName) {
            // Tracks.Group is immutable, so the selection state seen through isSelected is fixed
            // at this snapshot.
            this.trackGroupInfo = trackGroups.getGroups().get(groupIndex);
            this.trackIndex = trackIndex;
            this.trackName = trackName;
        }

        public boolean isSelected() {
            return this.trackGroupInfo.isTrackSelected(this.trackIndex);
        }
    }
}
