package app.res;

/**
 * Plural resource ids, read through the class name like {@link ResourceIds}
 * (res/values/strings_start.xml).
 */
public abstract class PluralResourceIds {
    public static int days = com.ralvidor.connect.R.plurals.days;
    public static int hours = com.ralvidor.connect.R.plurals.hours;
}
