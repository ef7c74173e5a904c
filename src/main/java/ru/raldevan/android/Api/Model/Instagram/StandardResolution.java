package ru.raldevan.android.Api.Model.Instagram;

/**
 * The standard resolution rendition of an Instagram picture: its address and size in pixels, as
 * in Thumbnail.
 */
public class StandardResolution extends Thumbnail {
}
