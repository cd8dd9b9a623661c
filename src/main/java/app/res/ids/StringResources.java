/*
 * Holds fifteen integer IDs as public static fields.
 */
package app.res.ids;

// String Resources
public abstract class StringResources {
    /**
     * None of these fields is final, so each can be reassigned at runtime and none is a
     * compile-time constant; they cannot serve as switch case labels.
     */
    public static int stringId01 = 2132017434;
    public static int stringId02 = 2132017435;
    public static int stringId03 = 2132017436;
    public static int stringId04 = 2132017437;
    public static int stringId05 = 2132017438;
    public static int stringId06 = 2132017439;
    public static int stringId07 = 2132017440;
    public static int stringId08 = 2132017441;
    public static int stringId09 = 2132017443;
    public static int stringId10 = 2132017444;
    public static int stringId11 = 2132017445;
    public static int stringId12 = 2132017446;
    public static int stringId13 = 2132017447;
    public static int stringId14 = 2132017448;
    public static int stringId15 = 2132017449;
}
