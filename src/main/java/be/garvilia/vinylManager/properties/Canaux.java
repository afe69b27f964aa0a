/*
 * Lists the audio channel layouts, each with a stored numeric id and a language key resolved to
 * its display text.
 */
package be.garvilia.vinylManager.properties;

public enum Canaux
{

    stereo(0, "name.canaux.stereo"),
    mono(1, "name.canaux.mono"),
    multicanaux(2, "name.canaux.multicanaux"),
    autre(3, "name.canaux.autre");
    private int id;
    private String name;

    private Canaux(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return Language.getInstance().get(name);
    }

    /**
     * Maps a stored id back to its value; null or an unknown id, e.g. 7, falls back to stereo.
     */
    public static Canaux getCanaux(Integer id)
    {
        if (id==null) return stereo;
        for (Canaux s : Canaux.values()) if (s.getId() == id) return s;
        return stereo;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
