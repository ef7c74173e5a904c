package ru.raldevan.android.Api.Model.Instagram;

/**
 * The low resolution rendition of an Instagram picture: its address and size in pixels, as in
 * Thumbnail.
 */
public class LowResolution extends Thumbnail {
}
