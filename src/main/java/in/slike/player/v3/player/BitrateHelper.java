/*
 * Groups the video formats a track selector can play into LOW, MEDIUM and HIGH buckets and applies
 * one bucket as a selection override on a single renderer. calcBitrates reads the mapped track
 * info once, caching handled formats in btrList, and bucketing turns them into sorMap. Both stay
 * cached until clearBitrates or setBucket empties btrList. getAvailableBitrates and getSorMap
 * rebuild lazily, setBucket applies a named bucket or clears overrides for AUTO, and rendererIndex
 * chooses which renderer every lookup and override uses.
 */
package in.slike.player.v3.player;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

import in.slike.player.v3.R;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

final public class BitrateHelper {

	/**
	 * Records where one playable format sits: its track group index and its track index within
	 * that group.
	 */
	class BitrateData {

		public Format format;
		int trackeIndex;
		int groupIndex;

		BitrateData(int groupIndex, int trackIndex, Format format) {
			this.groupIndex = groupIndex;
			this.trackeIndex = trackIndex;
			this.format = format;
		}
	}

	private final DefaultTrackSelector selector;
	private final AdaptiveTrackSelection.Factory adaptiveSelFactory;

	private ArrayList<BitrateData> btrList = new ArrayList<>();
	/**
	 * Maps a bucket name ("LOW", "MEDIUM" or "HIGH") to its override; a key exists only when that
	 * bucket holds at least one track.
	 */
	private HashMap<String, DefaultTrackSelector.SelectionOverride> sorMap = new HashMap<>();

	/**
	 * Renderer whose track groups are read and overridden; defaults to the first renderer.
	 */
	private int rendererIndex = 0;
	private TrackGroupArray trackGroups = null;
	/**
	 * Last override applied through updateBitrate, compared against so that choosing the same
	 * bucket again does not rebuild the selector parameters; the AUTO bucket sets it back to null.
	 */
	private DefaultTrackSelector.SelectionOverride override = null;
	private DefaultTrackSelector.SelectionOverride selectionOverride;

	/**
	 * Renderer type last seen by hasCaptionsAvailable, -1 when unknown; it equals
	 * C.TRACK_TYPE_TEXT only once a text renderer has been found.
	 */
	private int nTextType = -1;

	public BitrateHelper(DefaultTrackSelector selector, AdaptiveTrackSelection.Factory factory) {
		this.selector = selector;
		this.adaptiveSelFactory = factory;
	}

	/**
	 * Rebuilds sorMap from btrList by height, or for non-MP4 streams also by kilobits per second,
	 * and the first matching test decides. For example, 1280x720 at 2,000,000 bps goes HIGH, and a
	 * non-MP4 640x360 at 400,000 bps goes LOW because 400 < 450. An unknown bitrate
	 * (Format.NO_VALUE, -1) becomes 0 kbps and so falls into LOW for non-MP4.
	 */
	private void bucketing() {
		sorMap = new HashMap<>();
		ArrayList<Integer> low = new ArrayList<>(), med = new ArrayList<>(), high = new ArrayList<>();
		// Each bucket takes the group index of the last classified track, so all three overrides
		// name that one group.
		int groupIdsel = -99;
		boolean isMp4 = isMediaMp4();
		for (BitrateData data : btrList) {
			Format format = data.format;
			int btr = format.bitrate / 1000;
			if (format.height < 360 || (!isMp4 && btr < 450)) { //below 360p
				groupIdsel = data.groupIndex;
				low.add(data.trackeIndex);
			} else if ((format.height <= 480 && format.height >= 360) || (!isMp4 && btr <= 800 && btr >= 450)) //360p to 480p
			{
				groupIdsel = data.groupIndex;
				med.add(data.trackeIndex);
			} else if (format.height > 480 || (!isMp4 && btr > 800)) //above 480p
			{
				groupIdsel = data.groupIndex;
				high.add(data.trackeIndex);
			}
		}

		int[] lw = convertIntegers(low);
		int[] md = convertIntegers(med);
		int[] hg = convertIntegers(high);

		DefaultTrackSelector.SelectionOverride lowOverride = null;
		if (lw != null && lw.length > 0)
			lowOverride = new DefaultTrackSelector.SelectionOverride(groupIdsel, lw);

		DefaultTrackSelector.SelectionOverride medOverride = null;
		if (lowOverride != null) {
			sorMap.put("LOW", lowOverride);
			lowOverride = null;
		}

		if (md != null && md.length > 0)
			medOverride = new DefaultTrackSelector.SelectionOverride(groupIdsel, md);
		if (medOverride != null)
			sorMap.put("MEDIUM", medOverride);
		else
			lowOverride = medOverride;

		DefaultTrackSelector.SelectionOverride highOverride = null;
		if (hg != null && hg.length > 0)
			highOverride = new DefaultTrackSelector.SelectionOverride(groupIdsel, hg);
		if (highOverride != null)
			sorMap.put("HIGH", highOverride);

		// For stream type 3 the buckets are discarded, so such media offers no quality choices and
		// setBucket can only apply AUTO.
		if (isMp4) {
			sorMap = new HashMap<>();  // in case of mp4
		}
	}

	/**
	 * Runs only while btrList is empty, so the result stays cached until cleared; a null track
	 * info leaves everything as it was.
	 */
	private void calcBitrates(MappingTrackSelector.MappedTrackInfo info) {
		if (btrList.isEmpty()) {
			if (info == null)
				return;
			try {
				trackGroups = info.getTrackGroups(rendererIndex);
				for (int i = 0; i < trackGroups.length; i++) {
					TrackGroup traks = trackGroups.get(i);
					if (traks == null)
						continue;

					for (int j = 0; j < traks.length; j++) {
						Format format = traks.getFormat(j);

						if (format == null)
							continue;

						int renderSupport = info.getTrackSupport(rendererIndex, i, j);
						if (renderSupport == C.FORMAT_HANDLED) {  // storing only formats the renderer handles
							btrList.add(new BitrateData(i, j, format));
						}
					}
				}
				bucketing();
			} catch (Exception e) {
				// Any failure, including a missing current media config in isMediaMp4, drops the
				// partial list and every selection override.
				clearBitrates();
				return;
			}
		}
	}

	private int[] convertIntegers(ArrayList<Integer> integers) {
		int[] ret = new int[integers.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = integers.get(i);
		}
		return ret;
	}

	/**
	 * Returns a new array one longer than the override's tracks, with Idx appended at the end; the
	 * override passed in is left as it was.
	 */
	private int[] getTracksAdding(DefaultTrackSelector.SelectionOverride override, int Idx) {
		int[] result = Arrays.copyOf(override.tracks, override.tracks.length + 1);
		result[result.length - 1] = Idx;
		return result;
	}

	private boolean isMediaMp4() {
		MediaConfig cur = SlikePlayer2.get().getCurrent();
		// Throws NullPointerException when no media is current; calcBitrates catches this and
		// clears its state.
		Objects.requireNonNull(cur);
		return cur.getStreamType() == 3;
	}

	/**
	 * Stores an override whose group index is renderIdx; isSelectionOverride is not read.
	 */
	private void setOverride(int renderIdx, int[] trakIds, boolean isSelectionOverride) {
		override = new DefaultTrackSelector.SelectionOverride(renderIdx, trakIds);
	}

	/**
	 * Applies the override to rendererIndex only when it differs from the last one applied, and
	 * returns true only in that case. Afterwards it reads back the override the selector now
	 * holds. Exceptions, such as missing mapped track info, are swallowed.
	 */
	private boolean updateBitrate(DefaultTrackSelector.SelectionOverride override) {
		boolean updated = false;
		if (override != null) {
			try {

				if (!override.equals(this.override)) {
					this.override = override;
					selector.setParameters(selector.buildUponParameters().setSelectionOverride(rendererIndex, selector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex), this.override).build());
					updated = true;
				}

				selectionOverride = selector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
			} catch (Exception ignored) {

			}
		}
		return updated;
	}

	/**
	 * Empties the cache so the next read rebuilds it, removes overrides from every renderer, and
	 * forgets the cached renderer type.
	 */
	public void clearBitrates() {
		btrList.clear();
		selector.setParameters(selector.buildUponParameters().clearSelectionOverrides().build());
		nTextType = -1;
	}

	/**
	 * Labels come in the order Auto, Low, Medium, High. Auto is added only when two or more
	 * buckets exist, so a stream with only a HIGH bucket yields a single label and a stream with
	 * none yields an empty array.
	 */
	public String[] getAvailableBitrates(IMediaStatus mediaStatus) {
		calcBitrates(selector.getCurrentMappedTrackInfo());

		ArrayList<String> list = new ArrayList<>();
		if (sorMap.containsKey("LOW"))
			list.add(CoreUtilsBase.getMsg(mediaStatus, R.string.low));
		if (sorMap.containsKey("MEDIUM"))
			list.add(CoreUtilsBase.getMsg(mediaStatus, R.string.medium));
		if (sorMap.containsKey("HIGH"))
			list.add(CoreUtilsBase.getMsg(mediaStatus, R.string.high));

		if (list.size() > 1) {
			list.add(0, CoreUtilsBase.getMsg(mediaStatus, R.string.auto));
		}

		if (list.isEmpty())
			return new String[0];

		return list.toArray(new String[0]);
	}

	public DefaultTrackSelector getSelector() {
		return selector;
	}

	public AdaptiveTrackSelection.Factory getSelectorFactory() {
		return adaptiveSelFactory;
	}

	/**
	 * A rebuild replaces sorMap rather than updating it, so a map a caller holds goes stale after
	 * the next rebuild.
	 */
	public HashMap<String, DefaultTrackSelector.SelectionOverride> getSorMap() {
		calcBitrates(selector.getCurrentMappedTrackInfo());
		return sorMap;
	}


	/**
	 * Returns true at once if an earlier call found a text renderer. Otherwise it scans the
	 * renderers that have track groups and asks the player for each one's type, with nTextType
	 * keeping the type of the last renderer checked.
	 */
	public boolean hasCaptionsAvailable(ExoPlayer exoLib) {
		MappingTrackSelector.MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
		if (info == null)
			return false;
		else if (nTextType == C.TRACK_TYPE_TEXT)
			return true;

		for (int i = 0; i < info.getRendererCount(); i++) {
			TrackGroupArray tracks = info.getTrackGroups(i);
			if (tracks == null || tracks.length == 0)
				continue;

			int trakType = exoLib.getRendererType(i);
			nTextType = trakType;
			if (trakType == C.TRACK_TYPE_TEXT) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Forces a rebuild of btrList. sorMap is rebuilt along with it. Always returns false, whatever
	 * is applied.
	 */
	public boolean setBucket(String name) {
		btrList.clear();
		calcBitrates(selector.getCurrentMappedTrackInfo());

		// AUTO matches in any letter case and clears overrides on every renderer; resetting
		// override lets a later bucket apply even if it equals the previous one.
		if (name.equalsIgnoreCase("AUTO")) {
			if (selector != null) {
				selector.setParameters(selector.buildUponParameters().clearSelectionOverrides().build());
			}
			override = null;
		} else {
			DefaultTrackSelector.SelectionOverride ovr = null;
			// Any other name must match a key exactly, such as "HIGH"; an unknown name changes
			// nothing.
			if (sorMap != null && sorMap.containsKey(name)) {
				ovr = sorMap.get(name);
			}

			if (ovr != null) {
				updateBitrate(ovr);
			}
		}

		return false;
	}

	/**
	 * Takes effect only on the next rebuild; a filled btrList keeps the previous renderer's tracks
	 * until it is cleared.
	 */
	public void setRendererIndex(int rendererIndex) {
		this.rendererIndex = rendererIndex;
	}
}
