/*
 * Holds three image strings, picture, thumb and original, and can be cloned and Java-serialized.
 * equals and hashCode both cover all three fields and treat null fields as equal to each other, so
 * two photos with the same strings match in sets, maps and list lookups.
 */
package ru.raldevan.android.Api.Model.User;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Photo implements Cloneable, Serializable {

	@Expose
	public String picture;

	@Expose
	public String thumb;

	@Expose
	public String original;

	public Photo() {}

	public Photo(String picture) {
		this.picture = picture;
	}

	public static final String STUB = "STUB";

	/**
	 * Shallow copy: the clone shares the same three String references as this photo.
	 */
	@Override
	public Photo clone() throws CloneNotSupportedException {
		Photo cloned = (Photo) super.clone();
		cloned.original = original;
		cloned.picture = picture;
		cloned.thumb = thumb;
		return cloned;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Photo photo = (Photo) o;
		return (original != null ? original.equals(photo.original) : photo.original == null) && (thumb != null ? thumb.equals(photo.thumb) : photo.thumb == null) && (picture != null ? picture.equals(photo.picture) : photo.picture == null);
	}

	/**
	 * Combines the same three fields as equals, counting null as 0 and multiplying by 31 at each
	 * step, so equal photos always hash equally.
	 */
	@Override
	public int hashCode() {
		int result = original != null ? original.hashCode() : 0;
		result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
		result = 31 * result + (picture != null ? picture.hashCode() : 0);
		return result;
	}
}
