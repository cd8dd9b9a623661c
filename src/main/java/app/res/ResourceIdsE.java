/*
 * Holds two adjacent resource ids, 2131886089 and 2131886090, as reassignable static ints.
 */
package app.res;

public abstract class ResourceIdsE {

    public static int idEA = 2131886089;
    public static int idEB = 2131886090;

}
