package be.garvilia.vinylManager.tools.musicBrainz.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Release {

	/**
	 * Text, put unchanged into the "release/" path by getTracks.
	 */
	private String id;
	private String title;
	private String date;
	private String country;

	/**
	 * Gson maps the hyphenated JSON key "label-info" to this field.
	 */
	@SerializedName("label-info")
	private LabelInfo[] labelInfo;

	private Medium[] media;

	public String getId() {
		return id;
	}

	public Medium[] getMedia() {
		return media;
	}

	/**
	 * The line shown in the list of releases: title, date, country, catalog number and format of
	 * the first medium, the missing ones left out.
	 */
	@Override
	public String toString() {
		String catNo = labelInfo != null && labelInfo.length > 0 ? labelInfo[0].getCatalogNumber() : null;
		String format = media != null && media.length > 0 ? media[0].getFormat() : null;
		// Only nulls are dropped, not empty strings. For example, a release with only title, date
		// and country shows "Title - 1969 - GB".
		return Stream.of(title, date, country, catNo, format).filter(Objects::nonNull).collect(Collectors.joining(" - "));
	}

}
