/*
 * Holds two resource ids as reassignable static int literals, idHA below idHB.
 */
package app.res;

public abstract class ResourceIdsH {

    public static int idHA = 2132082700;
    public static int idHB = 2132083029;

}
