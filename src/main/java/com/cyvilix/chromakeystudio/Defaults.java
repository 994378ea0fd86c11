/*
 * Shared default media type; 0 falls through to showing images and videos.
 */
package com.cyvilix.chromakeystudio;

public class Defaults {
    public static final int MEDIA_TYPE_UNSET = 0;
}
