/*
 * Holds one listed media entry as public fields that the constructor sets in its parameter order.
 * Nothing checks or converts the values, so totalDuration stays whatever string the caller passed.
 */
package com.dortevel.master.media;

/**
 * One downloaded track or video as listed by the media screens.
 */
public class MediaItem2 {
    public String heading;
    public String mediaUrl;
    public int componentId;
    public int screenId;
    public String artworkUrl;
    public String type;
    public String totalDuration;

    public MediaItem2(String heading, String mediaUrl, int componentId, int screenId, String artworkUrl, String type, String totalDuration) {
        this.heading = heading;
        this.mediaUrl = mediaUrl;
        this.componentId = componentId;
        this.screenId = screenId;
        this.artworkUrl = artworkUrl;
        this.type = type;
        this.totalDuration = totalDuration;
    }
}
