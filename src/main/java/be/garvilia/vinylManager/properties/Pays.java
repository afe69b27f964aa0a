package be.garvilia.vinylManager.properties;

import java.util.List;

/**
 * Countries proposed when an album is edited; the names are those Discogs gives, in English, so
 * imported albums match them.
 */
public final class Pays
{
    /**
     * Unmodifiable and alphabetical, except "Unknown", which is kept last. A name spelled
     * differently from Discogs will not match imported albums.
     */
    public static final List<String> paysList = List.of("Argentina", "Australia", "Austria", "Belgium", "Brazil",
            "Canada", "Czechoslovakia", "Denmark", "Europe", "Finland", "France", "German Democratic Republic (GDR)",
            "Germany", "Greece", "Hungary", "India", "Ireland", "Israel", "Italy", "Jamaica", "Japan", "Luxembourg",
            "Mexico", "Netherlands", "New Zealand", "Norway", "Poland", "Portugal", "South Africa", "Spain", "Sweden",
            "Switzerland", "Turkey", "UK", "UK & Europe", "US", "USSR", "Yugoslavia", "Unknown");

    private Pays()
    {
    }
}
