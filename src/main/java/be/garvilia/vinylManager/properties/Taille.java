/*
 * Lists record sizes, each with a stored id and a language key resolved to its display text.
 */
package be.garvilia.vinylManager.properties;

public enum Taille
{
    taille30(0, "name.taille.30"),
    taille25(1, "name.taille.25"),
    taille17(2, "name.taille.17"),
    tailleNA(3, "name.taille.na");
    private int id;
    private String name;

    private Taille(int id, String name)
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
     * Null or an id outside 0 to 3 falls back to taille30, the size with id 0.
     */
    public static Taille getTaille(Integer id)
    {
        if (id==null) return taille30;
        for (Taille s : Taille.values()) if (s.getId() == id) return s;
        return taille30;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
