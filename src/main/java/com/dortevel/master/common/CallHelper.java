package com.dortevel.master.common;

import com.dortevel.master.global.AppState;
import com.dortevel.master.media.VideoPlayerController;

/**
 * Phone-call handling for the screens' own players.
 */
public class CallHelper {

    /**
     * Pauses the video player of the current screen when it is playing.
     */
    public static void stopPlayback() {
        VideoPlayerController videoController = AppState.getInstance().videoPlayerController;
        if (videoController != null && videoController.getPlayer() != null && videoController.getPlayWhenReady()) {
            videoController.togglePlayPause();
        }
    }
}
