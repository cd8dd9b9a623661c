package app.theme4;

import units.DpValue;
import units.SpUnits;

/**
 * Design tokens fixed at class load. Text sizes and letter spacings are long values from SpUnits;
 * every other token is a float from DpValue, so the two groups are not interchangeable.
 */
public abstract class Dimens {
    /**
     * Declaration order is not ascending (48 follows 44, 32 follows 30). Nothing reads these by
     * position and none reads another, so reordering them changes nothing.
     */
    private static final long textSize60 = SpUnits.ofInt(60);
    private static final long textSize52 = SpUnits.ofInt(52);
    private static final long textSize44 = SpUnits.ofInt(44);
    private static final long textSize48 = SpUnits.ofInt(48);
    private static final long textSize40 = SpUnits.ofInt(40);
    private static final long textSize36 = SpUnits.ofInt(36);
    private static final long textSize30 = SpUnits.ofInt(30);
    private static final long textSize32 = SpUnits.ofInt(32);
    private static final long textSize28 = SpUnits.ofInt(28);
    private static final long textSize24 = SpUnits.ofInt(24);
    private static final long textSize20 = SpUnits.ofInt(20);
    private static final long textSize19 = SpUnits.ofInt(19);
    private static final long textSize18 = SpUnits.ofInt(18);
    private static final long textSize16 = SpUnits.ofInt(16);
    private static final long textSize15 = SpUnits.ofInt(15);
    private static final long textSize14 = SpUnits.ofInt(14);
    private static final long textSize13 = SpUnits.ofInt(13);
    private static final long textSize12 = SpUnits.ofInt(12);
    private static final long textSize11 = SpUnits.ofInt(11);
    private static final long textSize9 = SpUnits.ofInt(9);
    private static final long textSize3 = SpUnits.ofInt(3);
    /**
     * Fractional letter spacings go through ofDouble. Positive values widen the gap between
     * glyphs; the negative ones further down narrow it.
     */
    private static final long letterSpacing0_19 = SpUnits.ofDouble(0.19);
    private static final long letterSpacing0_15 = SpUnits.ofDouble(0.15);
    private static final long letterSpacing0_5 = SpUnits.ofDouble(0.5);
    private static final long letterSpacing0_81 = SpUnits.ofDouble(0.81);
    private static final long letterSpacing0_38 = SpUnits.ofDouble(0.38);
    private static final long letterSpacing0_21 = SpUnits.ofDouble(0.21);
    /**
     * Zero spacing is built with ofInt(0) rather than ofDouble; getLetterSpacing0 returns this
     * value.
     */
    private static final long letterSpacing0 = SpUnits.ofInt(0);
    private static final long letterSpacingMinus0_32 = SpUnits.ofDouble(-0.32);
    private static final long letterSpacingMinus0_44 = SpUnits.ofDouble(-0.44);
    private static final long letterSpacingMinus0_23 = SpUnits.ofDouble(-0.23);
    private static final long letterSpacingMinus0_06 = SpUnits.ofDouble(-0.06);
    /**
     * These are final and assigned only in the static block below, so each must be set there
     * exactly once or the class will not compile.
     */
    private static final float spacingMax;
    private static final float spacing108;
    private static final float spacing72;
    private static final float spacing68;
    private static final float spacing60;
    private static final float spacing64;
    private static final float spacing56;
    private static final float spacing48;
    private static final float spacing44;
    private static final float spacing40;
    private static final float spacing36;
    private static final float spacing32;
    private static final float spacing28;
    private static final float spacing24;
    private static final float spacing20;
    private static final float spacing18;
    private static final float spacing16;
    private static final float spacing14;
    private static final float spacing12;
    private static final float spacing10;
    private static final float spacing8;
    private static final float spacing1;
    private static final float spacing0;
    private static final float spacing6;
    private static final float spacing4;
    private static final float spacing2;
    private static final float stroke1;
    private static final float stroke1_5;
    private static final float stroke2;
    private static final float divider1;
    private static final float divider2;
    private static final float radius8;
    private static final float radius12;
    private static final float radius16;
    private static final float radius24;
    private static final float radius28;
    private static final float radius42;
    private static final float control4;
    private static final float control44;
    private static final float control48;
    private static final float icon8;
    private static final float icon12;
    private static final float icon16;
    private static final float icon18;
    private static final float icon20;
    private static final float icon24;
    private static final float icon26;
    private static final float icon36;
    private static final float icon40;
    private static final float icon42;
    private static final float icon48;
    private static final float icon56;
    private static final float icon58;
    private static final float icon64;
    private static final float icon72;
    private static final float icon76;
    private static final float icon80;
    private static final float icon240;
    private static final float icon68;
    private static final float icon88;
    private static final float icon126;
    private static final float borderWidth1;

    static {
        // spacingMax and spacing108 are separate fields that both hold 108 dp; changing one leaves
        // the other unchanged.
        spacingMax = DpValue.of(108);
        spacing108 = DpValue.of(108);
        spacing72 = DpValue.of(72);
        spacing68 = DpValue.of(68);
        spacing60 = DpValue.of(60);
        spacing64 = DpValue.of(64);
        spacing56 = DpValue.of(56);
        spacing48 = DpValue.of(48);
        spacing44 = DpValue.of(44);
        spacing40 = DpValue.of(40);
        spacing36 = DpValue.of(36);
        spacing32 = DpValue.of(32);
        spacing28 = DpValue.of(28);
        spacing24 = DpValue.of(24);
        spacing20 = DpValue.of(20);
        spacing18 = DpValue.of(18);
        spacing16 = DpValue.of(16);
        spacing14 = DpValue.of(14);
        spacing12 = DpValue.of(12);
        spacing10 = DpValue.of(10);
        spacing8 = DpValue.of(8);
        // Several tokens share a value but are separate fields. spacing1, stroke1, divider1 and
        // borderWidth1 are all 1 dp, so any one of them can change without affecting the others.
        spacing1 = DpValue.of(1);
        spacing0 = DpValue.of(0);
        spacing6 = DpValue.of(6);
        spacing4 = DpValue.of(4);
        spacing2 = DpValue.of(2);
        stroke1 = DpValue.of(1);
        // This is the only fractional dp token. The 1.5f selects the float overload of DpValue.of,
        // while the others pass ints.
        stroke1_5 = DpValue.of(1.5f);
        stroke2 = DpValue.of(2);
        divider1 = DpValue.of(1);
        divider2 = DpValue.of(2);
        radius8 = DpValue.of(8);
        radius12 = DpValue.of(12);
        radius16 = DpValue.of(16);
        radius24 = DpValue.of(24);
        radius28 = DpValue.of(28);
        radius42 = DpValue.of(42);
        control4 = DpValue.of(4);
        control44 = DpValue.of(44);
        control48 = DpValue.of(48);
        // Icon sizes are not assigned in order: 68, 88 and 126 come after 240. No assignment reads
        // another, so order here has no effect.
        icon8 = DpValue.of(8);
        icon12 = DpValue.of(12);
        icon16 = DpValue.of(16);
        icon18 = DpValue.of(18);
        icon20 = DpValue.of(20);
        icon24 = DpValue.of(24);
        icon26 = DpValue.of(26);
        icon36 = DpValue.of(36);
        icon40 = DpValue.of(40);
        icon42 = DpValue.of(42);
        icon48 = DpValue.of(48);
        icon56 = DpValue.of(56);
        icon58 = DpValue.of(58);
        icon64 = DpValue.of(64);
        icon72 = DpValue.of(72);
        icon76 = DpValue.of(76);
        icon80 = DpValue.of(80);
        icon240 = DpValue.of(240);
        icon68 = DpValue.of(68);
        icon88 = DpValue.of(88);
        icon126 = DpValue.of(126);
        borderWidth1 = DpValue.of(1);
    }

    /**
     * Getters return primitives, so callers receive a copy and cannot change the token.
     */
    public static final float getSpacing14() {
        return spacing14;
    }

    public static final float getSpacing16() {
        return spacing16;
    }

    public static final float getSpacing18() {
        return spacing18;
    }

    public static final float getSpacing2() {
        return spacing2;
    }

    public static final float getSpacing20() {
        return spacing20;
    }

    public static final float getSpacing24() {
        return spacing24;
    }

    public static final float getSpacing28() {
        return spacing28;
    }

    public static final float getSpacing32() {
        return spacing32;
    }

    public static final float getSpacing36() {
        return spacing36;
    }

    public static final float getSpacing4() {
        return spacing4;
    }

    public static final float getSpacing40() {
        return spacing40;
    }

    public static final float getSpacing44() {
        return spacing44;
    }

    public static final float getSpacing48() {
        return spacing48;
    }

    public static final float getSpacing56() {
        return spacing56;
    }

    public static final float getSpacing6() {
        return spacing6;
    }

    public static final float getSpacing60() {
        return spacing60;
    }

    public static final float getSpacing64() {
        return spacing64;
    }

    public static final float getSpacing72() {
        return spacing72;
    }

    public static final float getSpacing8() {
        return spacing8;
    }

    public static final float getSpacing108() {
        return spacing108;
    }

    public static final float getIcon12() {
        return icon12;
    }

    public static final float getIcon126() {
        return icon126;
    }

    public static final float getIcon16() {
        return icon16;
    }

    public static final float getIcon20() {
        return icon20;
    }

    public static final float getIcon24() {
        return icon24;
    }

    public static final float getIcon240() {
        return icon240;
    }

    public static final float getStroke1() {
        return stroke1;
    }

    public static final float getIcon40() {
        return icon40;
    }

    public static final float getStroke1_5() {
        return stroke1_5;
    }

    public static final float getIcon48() {
        return icon48;
    }

    public static final float getStroke2() {
        return stroke2;
    }

    public static final float getIcon56() {
        return icon56;
    }

    public static final float getRadius12() {
        return radius12;
    }

    public static final float getIcon68() {
        return icon68;
    }

    public static final float getRadius16() {
        return radius16;
    }

    public static final float getIcon72() {
        return icon72;
    }

    public static final float getDivider2() {
        return divider2;
    }

    public static final float getIcon76() {
        return icon76;
    }

    public static final float getRadius24() {
        return radius24;
    }

    public static final float getIcon88() {
        return icon88;
    }

    public static final float getRadius28() {
        return radius28;
    }

    public static final float getBorderWidth1() {
        return borderWidth1;
    }

    public static final float getControl4() {
        return control4;
    }

    /**
     * Text size getters return long, unlike the float dp getters around them; keep the two kinds
     * apart when passing them to layout or text APIs.
     */
    public static final long getTextSize11() {
        return textSize11;
    }

    public static final float getRadius8() {
        return radius8;
    }

    public static final long getTextSize12() {
        return textSize12;
    }

    public static final float getControl44() {
        return control44;
    }

    public static final long getTextSize13() {
        return textSize13;
    }

    public static final float getControl48() {
        return control48;
    }

    public static final long getTextSize14() {
        return textSize14;
    }

    public static final long getLetterSpacing0() {
        return letterSpacing0;
    }

    public static final long getTextSize16() {
        return textSize16;
    }

    public static final long getLetterSpacingMinus0_06() {
        return letterSpacingMinus0_06;
    }

    public static final long getTextSize18() {
        return textSize18;
    }

    public static final long getLetterSpacing0_15() {
        return letterSpacing0_15;
    }

    public static final long getTextSize20() {
        return textSize20;
    }

    public static final long getLetterSpacing0_19() {
        return letterSpacing0_19;
    }

    public static final long getTextSize24() {
        return textSize24;
    }

    public static final long getLetterSpacing0_21() {
        return letterSpacing0_21;
    }

    public static final long getTextSize28() {
        return textSize28;
    }

    public static final long getLetterSpacingMinus0_23() {
        return letterSpacingMinus0_23;
    }

    public static final long getTextSize32() {
        return textSize32;
    }

    public static final long getLetterSpacingMinus0_32() {
        return letterSpacingMinus0_32;
    }

    public static final long getTextSize36() {
        return textSize36;
    }

    public static final long getLetterSpacing0_38() {
        return letterSpacing0_38;
    }

    public static final long getTextSize40() {
        return textSize40;
    }

    public static final long getLetterSpacingMinus0_44() {
        return letterSpacingMinus0_44;
    }

    public static final long getTextSize44() {
        return textSize44;
    }

    public static final long getLetterSpacing0_5() {
        return letterSpacing0_5;
    }

    public static final long getTextSize60() {
        return textSize60;
    }

    public static final long getLetterSpacing0_81() {
        return letterSpacing0_81;
    }

    public static final long getTextSize9() {
        return textSize9;
    }

    /**
     * spacing1 and divider1 below are both 1 dp but read from different fields.
     */
    public static final float getSpacing1() {
        return spacing1;
    }

    public static final float getDivider1() {
        return divider1;
    }

    public static final float getSpacing10() {
        return spacing10;
    }

    /**
     * Zero dp, for APIs that need a dp argument but no gap.
     */
    public static final float getSpacing0() {
        return spacing0;
    }

    public static final float getSpacing12() {
        return spacing12;
    }
}
