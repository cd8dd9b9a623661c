/*
 * Holds seven resource ids as reassignable static int literals; they rise in declaration order but
 * skip 2131951624, 2131951625 and 2131951627.
 */
package app.res;

public abstract class ResourceIdsF {

    public static int idFA = 2131951622;
    public static int idFB = 2131951623;
    public static int idFC = 2131951626;
    public static int idFD = 2131951628;
    public static int idFE = 2131951629;
    public static int idFF = 2131951630;
    public static int idFG = 2131951631;

}
