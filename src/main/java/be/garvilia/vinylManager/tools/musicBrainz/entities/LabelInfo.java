/*
 * Holds the catalog number of a label entry, filled by Gson from the JSON key "catalog-number".
 */
package be.garvilia.vinylManager.tools.musicBrainz.entities;

import com.google.gson.annotations.SerializedName;

public final class LabelInfo {

	@SerializedName("catalog-number")
	private String catalogNumber;

	public String getCatalogNumber() {
		return catalogNumber;
	}

	public void setCatalogNumber(String catalogNumber) {
		this.catalogNumber = catalogNumber;
	}

}
