// Stand-in for ExoPlayer 2 (r2.1 API): the default track selector; it holds the adaptive selection factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }
}
