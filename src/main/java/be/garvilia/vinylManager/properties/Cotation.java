/*
 * Defines the fixed set of condition grades, each wrapping a short code, plus a list of them in
 * display order. Grades compare by code, and also against a plain String. getCotation relies on
 * this to turn a stored code into display text built from the code and its translation.
 */
package be.garvilia.vinylManager.properties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cotation implements Serializable
{
    private static final long serialVersionUID = 454654168432L;

    public static final Cotation vide = new Cotation("");
    public static final Cotation S = new Cotation("S");
    public static final Cotation M = new Cotation("M");
    public static final Cotation NM = new Cotation("NM");
    public static final Cotation EX = new Cotation("EX");
    public static final Cotation VG = new Cotation("VG");
    public static final Cotation G = new Cotation("G");
    public static final Cotation F = new Cotation("F");
    public static final Cotation P = new Cotation("P");
    public static final Cotation B = new Cotation("B");

    public static final List<Cotation> cotations = new ArrayList<Cotation>();

    static
    {
        cotations.add(vide);
        cotations.add(S);
        cotations.add(M);
        cotations.add(NM);
        cotations.add(EX);
        cotations.add(VG);
        cotations.add(G);
        cotations.add(F);
        cotations.add(P);
        cotations.add(B);
    }

    private String valeur;

    private Cotation() {
        super();
    }
    
    private Cotation(String valeur) {
        super();
        this.valeur = valeur;
    }

    public String getValeur()
    {
        return valeur;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Cotation) {
            Cotation c = (Cotation)o;
            return c.getValeur().equals(getValeur());
        }
        if (o instanceof String) {
            String s = (String)o;
            return s.equals(getValeur());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        // Equal codes give the same hash: for "S" this is 17 * 5 + 83 = 168.
        hash = 17 * hash + (this.valeur != null ? this.valeur.hashCode() : 0);
        return hash;
    }
    
    public static String getCotation(String valeur)
    {
        for (Cotation c : cotations) {
            // The String is passed to Cotation.equals, since String.equals would never match a
            // Cotation. An unknown code like "X" is returned unchanged.
            if (c.equals(valeur)) return c.toString();
        }

        return valeur;
    }

    @Override
    public String toString()
    {
        // The empty grade shows as nothing; other grades show as e.g. "VG - " followed by the text
        // for key cotation.VG.
        if(this == vide) return "";
        return getValeur() + " - " + Language.getInstance().get("cotation." + getValeur());
    }
}
