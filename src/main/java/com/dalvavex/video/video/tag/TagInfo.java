package com.dalvavex.video.video.tag;

/**
 * The badge a video shows over its cover: a word and its background colour.
 */
public class TagInfo {
    public final String name;
    /**
     * A colour Color.parseColor reads, e.g. "#d33d3e".
     */
    public final String color;

    public TagInfo(String name, String color) {
        this.name = name;
        this.color = color;
    }
}
