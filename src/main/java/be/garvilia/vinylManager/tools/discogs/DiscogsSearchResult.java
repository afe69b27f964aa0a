package be.garvilia.vinylManager.tools.discogs;

import javax.swing.JFrame;

/**
 * One line of a Discogs search as the search window shows it, all in text but the release id.
 */
public final class DiscogsSearchResult
{
	/**
	 * Every field but discogsId holds text ready to show. annee stays a string because searches
	 * give the year as text.
	 */
	private long discogsId;
	private String titre;
	private String label;
	private String reference;
	private String annee;
	private String genre;
	private String format;
	private String pays;
	private String thumb;
	private String resourceUrl;

	public long getDiscogsId()
	{
		return discogsId;
	}

	public void setDiscogsId(long discogsId)
	{
		this.discogsId = discogsId;
	}

	public String getTitre()
	{
		return titre;
	}

	public void setTitre(String titre)
	{
		this.titre = titre;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getReference()
	{
		return reference;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

	public String getAnnee()
	{
		return annee;
	}

	public void setAnnee(String annee)
	{
		this.annee = annee;
	}

	public String getGenre()
	{
		return genre;
	}

	public void setGenre(String genre)
	{
		this.genre = genre;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public String getPays()
	{
		return pays;
	}

	public void setPays(String pays)
	{
		this.pays = pays;
	}

	/**
	 * thumb has no getter. It is read only by getThumbImage.
	 */
	public void setThumb(String thumb)
	{
		this.thumb = thumb;
	}

	public void setResourceUrl(String resourceUrl)
	{
		this.resourceUrl = resourceUrl;
	}

	/**
	 * Downloads the thumbnail on each call; null when the result has none or the download fails.
	 * Like the searches of DiscogsSearch, it takes the calling window but shows nothing in it.
	 */
	public byte[] getThumbImage(JFrame parent)
	{
		// An absent or empty address is never requested, so no download is attempted.
		if(thumb == null || thumb.isEmpty()) return null;

		// The bytes are not cached. A caller that shows the thumbnail several times should keep
		// them rather than call again.
		return DiscogsDownloader.downloadURL(thumb);
	}
}
