/*
 * Describes one video entry for a list: name, path, date, thumbnail path, duration, byte size and
 * a selected flag. The duration and size setters also fill display strings through DateFormatter
 * and SizeFormatter. Each text field therefore matches its number only when it was set through
 * that setter. thumbPath is never assigned in this class, so it prints as null in toString.
 */
package com.elnorix.dorvivik.bean;

import com.elnorix.dorvivik.common.DateFormatter;
import com.elnorix.dorvivik.util.SizeFormatter;

public class VideoInfo {

    private long duration;

    private String durationText;

    private long videoSize;

    private String sizeText;

    private String name;

    private String path;

    private String date;

    private String thumbPath;

    private boolean selected;

    public long getVideoSize() {
        return videoSize;
    }

    /**
     * Stores the raw duration and recomputes durationText in the same call, so getDurationText
     * returns null until this setter has run.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        this.durationText = DateFormatter.formatDuration(duration);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    /**
     * Uses the same pairing for size: sizeText is recomputed on each call and is null before the
     * first one.
     */
    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
        this.sizeText = SizeFormatter.formatSize(videoSize);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSizeText() {
        return sizeText;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The printed labels differ from the field names (videoName, durStr, sizeStr), which matters
     * when searching logs.
     */
    @Override
    public String toString() {
        return "VideoInfo{" +
                "videoName='" + name + '\'' +
                ", duration=" + duration +
                ", durStr='" + durationText + '\'' +
                ", size=" + videoSize +
                ", sizeStr='" + sizeText + '\'' +
                ", path='" + path + '\'' +
                ", date='" + date + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                '}';
    }

}
