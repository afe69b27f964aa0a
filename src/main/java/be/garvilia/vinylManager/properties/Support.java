/*
 * Each media format has a stored numeric id and a language key for its display name. Ids do not
 * follow declaration order: sacd is 13 and autre is 6.
 */
package be.garvilia.vinylManager.properties;

/**
 * @enum Support
 * Enumération des différents types de supports supportés
 */
public enum Support
{
    vinyl(1, "name.support.vinyl"),
    cd(2, "name.support.cd"),
    sacd(13, "name.support.sacd"),
    md(3, "name.support.md"),
    k7(4, "name.support.k7"),
    bande(5, "name.support.bande"),
    dvd(7, "name.support.dvd"),
    bluray(8, "name.support.bluray"),
    vhs(9, "name.support.vhs"),
    betamax(10, "name.support.betamax"),
    laserdisc(11, "name.support.laserdisc"),
    schellack(12, "name.support.schellack"),
    hdcd(14, "name.support.hdcd"),
    dualdisc(15, "name.support.dualdisc"),
    autre(6, "name.support.autre");


    private int id;
    private String name;

    private Support(int id, String name)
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
     * Scans values() in declaration order for the matching id, so getSupport(6) gives autre. Null
     * or an unused id such as 0 yields vinyl.
     */
    public static Support getSupport(Integer id)
    {
        if (id==null) return vinyl;
        for (Support s : Support.values()) if (s.getId() == id) return s;
        return vinyl;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
