/*
 * Lists playback speeds, each with a stored id from 0 to 4 and a language key resolved to its
 * display text on each call.
 */
package be.garvilia.vinylManager.properties;

public enum Vitesse
{
    vitesse33(0, "name.vitesse.33"),
    vitesse45(1, "name.vitesse.45"),
    vitesse78(2, "name.vitesse.78"),
    vitesse16(3, "name.vitesse.16"),
    vitesseNA(4, "name.vitesse.na");
    private int id;
    private String name;

    private Vitesse(int id, String name)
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
     * Null or an unknown id, e.g. 9, falls back to vitesse33, the speed with id 0.
     */
    public static Vitesse getVitesse(Integer id)
    {
        if(id == null) return vitesse33;
        for (Vitesse s : Vitesse.values()) if (s.getId() == id) return s;
        return vitesse33;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
