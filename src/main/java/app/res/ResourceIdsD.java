/*
 * Holds one resource id as a plain, reassignable static int literal.
 */
package app.res;

@SuppressWarnings("unused")
public abstract class ResourceIdsD {

    public static int idDA = 2131755008;

}
