package com.dortevel.master.media;

import com.dortevel.master.common.ComponentData;
import com.dortevel.master.widget.FWImageView;

/**
 * One media download tracked by MediaDownloader. The media view it belongs to carries it as its
 * tag.
 */
public class MediaItem {
    public String type;
    public String url;
    public String imageUrl;
    public String fileName;
    public String localPath;
    public ComponentData componentData;
    public FWImageView videoView;
    public FWAudio audioView;
    public long downloadId;
}
