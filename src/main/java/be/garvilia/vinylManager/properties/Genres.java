package be.garvilia.vinylManager.properties;

import java.util.List;

/**
 * Genres proposed when an album is edited; the names are those Discogs gives, in English, so
 * imported albums match them.
 */
public final class Genres
{
    /**
     * List.of gives an unmodifiable list, so add a genre by editing this literal, spelled exactly
     * as Discogs gives it.
     */
    public static final List<String> genresList = List.of("Blues", "Brass & Military", "Children's", "Classical",
            "Electronic", "Folk, World, & Country", "Funk / Soul", "Hip Hop", "Jazz", "Latin", "Non-Music", "Pop",
            "Reggae", "Rock", "Stage & Screen");

    private Genres()
    {
    }
}
