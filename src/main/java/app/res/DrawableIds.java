/*
 * Holds drawable resource identifiers as public static int fields that other code reads by name,
 * for example to pick an icon, a background or a selection state. The lettered fields near the top
 * carry fixed integer literals, grouped by letter and numeric suffix. The named fields further
 * down take their values from the generated R.drawable class instead. None of the fields is final,
 * so any code can reassign one at runtime and every later reader sees the new value. The class is
 * abstract and declares no methods, so it serves only as a holder for these fields.
 */
package app.res;

/**
 * The suppression is placed on the class, so it covers every field declared below, including those
 * that nothing reads; the other id holders in this package, apart from ResourceIdsD, carry no such
 * annotation.
 */
@SuppressWarnings("unused")
public abstract class DrawableIds {
        /**
         * In most lowercase groups from Z down to D, the values rise in the suffix order 4, 3, 2,
         * 1, 0, bare, 5, which is also the order they are declared in: here drawableLowerZ4 =
         * 2131232170 is the smallest and drawableLowerZ5 = 2131233444 the largest.
         */
        public static int drawableLowerZ4  = 2131232170;
        public static int drawableLowerZ3  = 2131232467;
        public static int drawableLowerZ2  = 2131232597;
        public static int drawableLowerZ1  = 2131233063;
        public static int drawableLowerZ0  = 2131233169;
        public static int drawableLowerZ   = 2131233283;
        public static int drawableLowerZ5  = 2131233444;

        /**
         * Each 4-suffixed field from Z to R is one above the one before: 2131232170 for Z,
         * 2131232171 for Y, on up to 2131232178 for R. Neighbouring letters therefore hold
         * neighbouring values, and using a neighbour's name by mistake still compiles and yields a
         * different drawable with no error.
         */
        public static int drawableLowerY4  = 2131232171;
        public static int drawableLowerY3  = 2131232468;
        public static int drawableLowerY2  = 2131232598;
        public static int drawableLowerY1  = 2131233064;
        public static int drawableLowerY0  = 2131233171;
        public static int drawableLowerY   = 2131233284;
        public static int drawableLowerY5  = 2131233445;

        public static int drawableLowerX4  = 2131232172;
        public static int drawableLowerX3  = 2131232482;
        public static int drawableLowerX2  = 2131232599;
        public static int drawableLowerX1  = 2131233065;
        public static int drawableLowerX0  = 2131233172;
        public static int drawableLowerX   = 2131233285;
        public static int drawableLowerX5  = 2131233462;

        public static int drawableLowerW4  = 2131232173;
        public static int drawableLowerW3  = 2131232488;
        public static int drawableLowerW2  = 2131232600;
        public static int drawableLowerW1  = 2131233066;
        public static int drawableLowerW0  = 2131233173;
        public static int drawableLowerW   = 2131233286;
        public static int drawableLowerW5  = 2131233463;

        public static int drawableLowerV4  = 2131232174;
        public static int drawableLowerV3  = 2131232489;
        public static int drawableLowerV2  = 2131232603;
        public static int drawableLowerV1  = 2131233067;
        public static int drawableLowerV0  = 2131233178;
        public static int drawableLowerV   = 2131233287;
        public static int drawableLowerV5  = 2131233464;

        public static int drawableLowerU4  = 2131232175;
        public static int drawableLowerU3  = 2131232490;
        public static int drawableLowerU2  = 2131232604;
        public static int drawableLowerU1  = 2131233068;
        public static int drawableLowerU0  = 2131233179;
        public static int drawableLowerU   = 2131233288;
        public static int drawableLowerU5  = 2131233465;

        public static int drawableLowerT4  = 2131232176;
        public static int drawableLowerT3  = 2131232491;
        public static int drawableLowerT2  = 2131232605;
        public static int drawableLowerT1  = 2131233071;
        public static int drawableLowerT0  = 2131233180;
        public static int drawableLowerT   = 2131233289;
        public static int drawableLowerT5  = 2131233466;

        public static int drawableLowerS4  = 2131232177;
        public static int drawableLowerS3  = 2131232492;
        public static int drawableLowerS2  = 2131232648;
        public static int drawableLowerS1  = 2131233072;
        public static int drawableLowerS0  = 2131233181;
        public static int drawableLowerS   = 2131233290;
        public static int drawableLowerS5  = 2131233472;

        public static int drawableLowerR4  = 2131232178;
        public static int drawableLowerR3  = 2131232493;
        public static int drawableLowerR2  = 2131232650;
        public static int drawableLowerR1  = 2131233073;
        public static int drawableLowerR0  = 2131233182;
        public static int drawableLowerR   = 2131233291;
        public static int drawableLowerR5  = 2131233474;

        /**
         * From Q on, the smallest value in each group restarts at 2131232212 and climbs in steps
         * of one or two through H at 2131232223, whichever suffix happens to carry it in a given
         * group.
         */
        public static int drawableLowerQ4  = 2131232212;
        public static int drawableLowerQ3  = 2131232494;
        public static int drawableLowerQ2  = 2131232651;
        public static int drawableLowerQ1  = 2131233074;
        public static int drawableLowerQ0  = 2131233183;
        public static int drawableLowerQ   = 2131233292;
        public static int drawableLowerQ5  = 2131233480;

        public static int drawableLowerP4  = 2131232213;
        public static int drawableLowerP3  = 2131232495;
        public static int drawableLowerP2  = 2131232652;
        public static int drawableLowerP1  = 2131233082;
        public static int drawableLowerP0  = 2131233184;
        public static int drawableLowerP   = 2131233293;
        public static int drawableLowerP5  = 2131233481;

        public static int drawableLowerO4  = 2131232215;
        public static int drawableLowerO3  = 2131232496;
        public static int drawableLowerO2  = 2131232653;
        public static int drawableLowerO1  = 2131233083;
        public static int drawableLowerO0  = 2131233185;
        public static int drawableLowerO   = 2131233294;
        public static int drawableLowerO5  = 2131233482;

        public static int drawableLowerN4  = 2131232217;
        public static int drawableLowerN3  = 2131232498;
        public static int drawableLowerN2  = 2131232654;
        public static int drawableLowerN1  = 2131233084;
        public static int drawableLowerN0  = 2131233188;
        public static int drawableLowerN   = 2131233296;
        public static int drawableLowerN5  = 2131233488;

        public static int drawableLowerM4  = 2131232218;
        public static int drawableLowerM3  = 2131232499;
        public static int drawableLowerM2  = 2131232670;
        public static int drawableLowerM1  = 2131233086;
        public static int drawableLowerM0  = 2131233189;
        public static int drawableLowerM   = 2131233297;
        public static int drawableLowerM5  = 2131233494;

        /**
         * Declaration order differs from value order here: drawableLowerL4 is listed fifth but
         * holds 2131232219, the smallest value in the group, so ordering by suffix still reads 4,
         * 3, 2, 1, 0, bare, 5.
         */
        public static int drawableLowerL3  = 2131232500;
        public static int drawableLowerL2  = 2131232671;
        public static int drawableLowerL1  = 2131233087;
        public static int drawableLowerL0  = 2131233190;
        public static int drawableLowerL4  = 2131232219;
        public static int drawableLowerL   = 2131233298;
        public static int drawableLowerL5  = 2131233497;

        /**
         * In this group and in drawableLowerJ, the 3 and 4 suffixes trade places by value:
         * drawableLowerK3 = 2131232220 is the smallest and drawableLowerK4 = 2131232503 comes
         * next, the reverse of every other lowercase letter from Z to D.
         */
        public static int drawableLowerK3  = 2131232220;
        public static int drawableLowerK4  = 2131232503;
        public static int drawableLowerK2  = 2131232672;
        public static int drawableLowerK1  = 2131233088;
        public static int drawableLowerK0  = 2131233191;
        public static int drawableLowerK   = 2131233300;
        public static int drawableLowerK5  = 2131233498;

        /**
         * Same swap as the K group: drawableLowerJ3 = 2131232221 sits one above drawableLowerK3,
         * and drawableLowerJ4 = 2131232505 sits two above drawableLowerK4.
         */
        public static int drawableLowerJ3  = 2131232221;
        public static int drawableLowerJ4  = 2131232505;
        public static int drawableLowerJ2  = 2131232682;
        public static int drawableLowerJ1  = 2131233089;
        public static int drawableLowerJ0  = 2131233192;
        public static int drawableLowerJ   = 2131233301;
        public static int drawableLowerJ5  = 2131233499;

        public static int drawableLowerI4  = 2131232222;
        public static int drawableLowerI3  = 2131232506;
        public static int drawableLowerI2  = 2131232693;
        public static int drawableLowerI1  = 2131233090;
        public static int drawableLowerI0  = 2131233193;
        public static int drawableLowerI   = 2131233302;
        public static int drawableLowerI5  = 2131233503;

        public static int drawableLowerH4  = 2131232223;
        public static int drawableLowerH3  = 2131232507;
        public static int drawableLowerH2  = 2131232960;
        public static int drawableLowerH1  = 2131233091;
        public static int drawableLowerH0  = 2131233194;
        public static int drawableLowerH   = 2131233303;
        public static int drawableLowerH5  = 2131233505;

        /**
         * drawableLowerG4 = 2131232378 lies well above drawableLowerH4 = 2131232223, so the run of
         * small steps between group minimums breaks between H and G.
         */
        public static int drawableLowerG4  = 2131232378;
        public static int drawableLowerG3  = 2131232511;
        public static int drawableLowerG2  = 2131232961;
        public static int drawableLowerG1  = 2131233096;
        public static int drawableLowerG0  = 2131233196;
        public static int drawableLowerG   = 2131233304;
        public static int drawableLowerG5  = 2131233506;

        public static int drawableLowerF4  = 2131232379;
        public static int drawableLowerF3  = 2131232519;
        public static int drawableLowerF2  = 2131232962;
        public static int drawableLowerF1  = 2131233097;
        public static int drawableLowerF0  = 2131233197;
        public static int drawableLowerF   = 2131233305;
        public static int drawableLowerF5  = 2131233511;

        public static int drawableLowerE4  = 2131232380;
        public static int drawableLowerE3  = 2131232520;
        public static int drawableLowerE2  = 2131232965;
        public static int drawableLowerE1  = 2131233098;
        public static int drawableLowerE0  = 2131233198;
        public static int drawableLowerE   = 2131233306;
        public static int drawableLowerE5  = 2131233512;

        public static int drawableLowerD4  = 2131232381;
        public static int drawableLowerD3  = 2131232521;
        public static int drawableLowerD2  = 2131232970;
        public static int drawableLowerD1  = 2131233099;
        public static int drawableLowerD0  = 2131233200;
        public static int drawableLowerD   = 2131233307;
        public static int drawableLowerD5  = 2131233513;

        /**
         * The lowercase C group has twelve fields in three runs. C5 to C0 rise from 2131232382 to
         * 2131233308. Bare drawableLowerC sits one above C5. C6 to C10 each sit just above C4 to
         * C0 respectively, for example C7 = 2131232973 against C3 = 2131232972.
         */
        public static int drawableLowerC5  = 2131232382;
        public static int drawableLowerC4  = 2131232522;
        public static int drawableLowerC3  = 2131232972;
        public static int drawableLowerC2  = 2131233100;
        public static int drawableLowerC1  = 2131233201;
        public static int drawableLowerC0  = 2131233308;
        /**
         * Bare drawableLowerC (2131232383) and drawableLowerB5 (2131232384) are adjacent values,
         * so the C and B groups interleave rather than each holding a separate range.
         */
        public static int drawableLowerC   = 2131232383;
        public static int drawableLowerC6  = 2131232530;
        public static int drawableLowerC7  = 2131232973;
        public static int drawableLowerC8  = 2131233101;
        public static int drawableLowerC9  = 2131233202;
        /**
         * drawableLowerC10 = 2131233315 is one below drawableLowerB0 = 2131233316, another point
         * where the C and B groups touch.
         */
        public static int drawableLowerC10 = 2131233315;

        /**
         * The lowercase B and A groups use suffixes 5 down to 0 with no bare field, six fields
         * each; for B the values rise in that order, from 2131232384 to 2131233316.
         */
        public static int drawableLowerB5  = 2131232384;
        public static int drawableLowerB4  = 2131232531;
        public static int drawableLowerB3  = 2131232987;
        public static int drawableLowerB2  = 2131233106;
        public static int drawableLowerB1  = 2131233206;
        public static int drawableLowerB0  = 2131233316;

        /**
         * The first two values swap here: drawableLowerA5 = 2131232532 is larger than
         * drawableLowerA4 = 2131232389, so A is the one group of the pair where the 5 suffix does
         * not hold the smallest value.
         */
        public static int drawableLowerA5  = 2131232532;
        public static int drawableLowerA4  = 2131232389;
        public static int drawableLowerA3  = 2131232988;
        public static int drawableLowerA2  = 2131233107;
        public static int drawableLowerA1  = 2131233207;
        public static int drawableLowerA0  = 2131233317;

        /**
         * The uppercase groups from Z down to E have six fields each: suffixes 4 to 0 plus a bare
         * name, rising in that order. For Z they run from 2131232393 to 2131233318. They carry no
         * 5 suffix, unlike the lowercase groups from Z to D.
         */
        public static int drawableZ4  = 2131232393;
        public static int drawableZ3  = 2131232541;
        public static int drawableZ2  = 2131232989;
        public static int drawableZ1  = 2131233108;
        public static int drawableZ0  = 2131233208;
        /**
         * drawableZ = 2131233318 is one above drawableLowerA0 = 2131233317, so the largest
         * uppercase Z value and the largest lowercase A value are adjacent.
         */
        public static int drawableZ   = 2131233318;

        public static int drawableY4  = 2131232394;
        public static int drawableY3  = 2131232543;
        public static int drawableY2  = 2131232990;
        public static int drawableY1  = 2131233111;
        public static int drawableY0  = 2131233214;
        public static int drawableY   = 2131233346;

        public static int drawableX4  = 2131232398;
        public static int drawableX3  = 2131232544;
        public static int drawableX2  = 2131232991;
        public static int drawableX1  = 2131233116;
        public static int drawableX0  = 2131233215;
        public static int drawableX   = 2131233347;

        public static int drawableW4  = 2131232403;
        public static int drawableW3  = 2131232545;
        public static int drawableW2  = 2131232992;
        public static int drawableW1  = 2131233117;
        public static int drawableW0  = 2131233216;
        public static int drawableW   = 2131233348;

        public static int drawableV4  = 2131232404;
        public static int drawableV3  = 2131232546;
        public static int drawableV2  = 2131233014;
        public static int drawableV1  = 2131233118;
        public static int drawableV0  = 2131233217;
        public static int drawableV   = 2131233349;

        public static int drawableU4  = 2131232405;
        public static int drawableU3  = 2131232547;
        public static int drawableU2  = 2131233015;
        public static int drawableU1  = 2131233124;
        public static int drawableU0  = 2131233218;
        public static int drawableU   = 2131233350;

        public static int drawableT4  = 2131232406;
        public static int drawableT3  = 2131232550;
        public static int drawableT2  = 2131233016;
        public static int drawableT1  = 2131233125;
        public static int drawableT0  = 2131233233;
        public static int drawableT   = 2131233351;

        public static int drawableS4  = 2131232411;
        public static int drawableS3  = 2131232551;
        public static int drawableS2  = 2131233038;
        public static int drawableS1  = 2131233126;
        public static int drawableS0  = 2131233239;
        public static int drawableS   = 2131233352;

        public static int drawableR4  = 2131232414;
        public static int drawableR3  = 2131232552;
        public static int drawableR2  = 2131233039;
        public static int drawableR1  = 2131233127;
        public static int drawableR0  = 2131233240;
        public static int drawableR   = 2131233353;

        public static int drawableQ4  = 2131232415;
        public static int drawableQ3  = 2131232568;
        public static int drawableQ2  = 2131233040;
        public static int drawableQ1  = 2131233128;
        public static int drawableQ0  = 2131233241;
        public static int drawableQ   = 2131233354;

        public static int drawableP4  = 2131232417;
        public static int drawableP3  = 2131232571;
        public static int drawableP2  = 2131233041;
        public static int drawableP1  = 2131233129;
        public static int drawableP0  = 2131233242;
        public static int drawableP   = 2131233355;

        public static int drawableO4  = 2131232420;
        public static int drawableO3  = 2131232573;
        public static int drawableO2  = 2131233042;
        public static int drawableO1  = 2131233134;
        public static int drawableO0  = 2131233243;
        public static int drawableO   = 2131233356;

        public static int drawableN4  = 2131232421;
        public static int drawableN3  = 2131232575;
        public static int drawableN2  = 2131233043;
        public static int drawableN1  = 2131233135;
        public static int drawableN0  = 2131233244;
        public static int drawableN   = 2131233357;

        public static int drawableM4  = 2131232422;
        public static int drawableM3  = 2131232576;
        public static int drawableM2  = 2131233044;
        public static int drawableM1  = 2131233136;
        public static int drawableM0  = 2131233245;
        /**
         * drawableM = 2131233370 jumps by 13 from drawableN = 2131233357, and drawableK =
         * 2131233384 jumps again. The bare uppercase values are unevenly spaced and cannot be
         * computed from a letter's position.
         */
        public static int drawableM   = 2131233370;

        public static int drawableL4  = 2131232423;
        public static int drawableL3  = 2131232577;
        public static int drawableL2  = 2131233045;
        public static int drawableL1  = 2131233137;
        public static int drawableL0  = 2131233246;
        public static int drawableL   = 2131233371;

        public static int drawableK4  = 2131232424;
        public static int drawableK3  = 2131232579;
        public static int drawableK2  = 2131233046;
        public static int drawableK1  = 2131233138;
        public static int drawableK0  = 2131233248;
        public static int drawableK   = 2131233384;

        public static int drawableJ4  = 2131232425;
        public static int drawableJ3  = 2131232580;
        public static int drawableJ2  = 2131233047;
        public static int drawableJ1  = 2131233139;
        public static int drawableJ0  = 2131233249;
        public static int drawableJ   = 2131233385;

        public static int drawableI4  = 2131232426;
        public static int drawableI3  = 2131232581;
        public static int drawableI2  = 2131233048;
        public static int drawableI1  = 2131233140;
        public static int drawableI0  = 2131233250;
        public static int drawableI   = 2131233386;

        public static int drawableH4  = 2131232427;
        public static int drawableH3  = 2131232582;
        public static int drawableH2  = 2131233049;
        public static int drawableH1  = 2131233157;
        public static int drawableH0  = 2131233258;
        public static int drawableH   = 2131233387;

        public static int drawableG4  = 2131232428;
        public static int drawableG3  = 2131232583;
        public static int drawableG2  = 2131233050;
        public static int drawableG1  = 2131233158;
        public static int drawableG0  = 2131233259;
        public static int drawableG   = 2131233388;

        public static int drawableF4  = 2131232431;
        public static int drawableF3  = 2131232587;
        public static int drawableF2  = 2131233051;
        public static int drawableF1  = 2131233159;
        public static int drawableF0  = 2131233267;
        public static int drawableF   = 2131233389;

        public static int drawableE4  = 2131232435;
        public static int drawableE3  = 2131232588;
        public static int drawableE2  = 2131233052;
        public static int drawableE1  = 2131233161;
        public static int drawableE0  = 2131233270;
        public static int drawableE   = 2131233390;

        /**
         * The uppercase D group breaks the rising order: drawableD0 = 2131232594 is declared fifth
         * but is the second smallest value, below drawableD3 = 2131233060, so sorting these fields
         * by suffix does not sort them by value.
         */
        public static int drawableD4  = 2131232436;
        public static int drawableD3  = 2131233060;
        public static int drawableD2  = 2131233165;
        public static int drawableD1  = 2131233271;
        public static int drawableD0  = 2131232594;
        public static int drawableD   = 2131233391;

        /**
         * The uppercase C and B groups use suffixes 5 to 0 with no bare name, and within each the
         * values rise from 5 to 0; for C that is 2131232438 up to 2131233392.
         */
        public static int drawableC5  = 2131232438;
        public static int drawableC4  = 2131232595;
        public static int drawableC3  = 2131233061;
        public static int drawableC2  = 2131233166;
        public static int drawableC1  = 2131233272;
        public static int drawableC0  = 2131233392;

        public static int drawableB5  = 2131232439;
        public static int drawableB4  = 2131232596;
        public static int drawableB3  = 2131233062;
        public static int drawableB2  = 2131233168;
        public static int drawableB1  = 2131233282;
        /**
         * drawableB0 = 2131233443 is one below drawableLowerZ5 = 2131233444.
         */
        public static int drawableB0  = 2131233443;

        /**
         * From here on, each field takes its value from the generated R.drawable class rather than
         * a literal, so it follows whatever value that class holds. The lettered literals above
         * have no such link and stay exactly as written.
         */
        public static int animatedLogo = com.ralvidor.connect.R.drawable.animated_logo;
        public static int bg_connect_button = com.ralvidor.connect.R.drawable.bg_connect_button;
        public static int bg_connect_button_connected = com.ralvidor.connect.R.drawable.bg_connect_button_connected;
        public static int ic_status_disconnected = com.ralvidor.connect.R.drawable.ic_status_disconnected;
        public static int ic_status_connecting = com.ralvidor.connect.R.drawable.ic_status_connecting;
        public static int ic_status_connected = com.ralvidor.connect.R.drawable.ic_status_connected;
        /**
         * ic_optimal_location and icOptimalLocation further down both read
         * R.drawable.ic_optimal_location. They start out equal but are separate fields, so
         * reassigning one leaves the other unchanged.
         */
        public static int ic_optimal_location = com.ralvidor.connect.R.drawable.ic_optimal_location;
        public static int tileProgress = com.ralvidor.connect.R.drawable.tile_progress;
        public static int tileConnected = com.ralvidor.connect.R.drawable.tile_connected;
        public static int tileDisconnected = com.ralvidor.connect.R.drawable.tile_disconnected;
        public static int notificationIcon = com.ralvidor.connect.R.drawable.notification_small_icon;
        public static int icOptimalLocation = com.ralvidor.connect.R.drawable.ic_optimal_location;
        /**
         * ICON_DEFAULT and the fields after it share just two drawables. ICON_DEFAULT,
         * itemUnselected, appDisabled and each menu Secondary field read ui_icon. ICON_SMALL,
         * itemSelected, appEnabled and each of the five primary menu fields read tv_selected.
         */
        public static int ICON_DEFAULT = com.ralvidor.connect.R.drawable.ui_icon;
        /**
         * ICON_SMALL and itemSelected start with the same value, so an id read back from wherever
         * it was applied cannot show which of the two names supplied it.
         */
        public static int ICON_SMALL = com.ralvidor.connect.R.drawable.tv_selected;
        public static int itemSelected = com.ralvidor.connect.R.drawable.tv_selected;
        public static int itemUnselected = com.ralvidor.connect.R.drawable.ui_icon;
        public static int appEnabled = com.ralvidor.connect.R.drawable.tv_selected;
        public static int appDisabled = com.ralvidor.connect.R.drawable.ui_icon;
        /**
         * Each of the five menu entries, Vpn, Location, MyAccount, Subscription and Settings, is a
         * primary field followed by its Secondary partner; the pair differ only in which of the
         * two shared drawables they read.
         */
        public static int menuVpn = com.ralvidor.connect.R.drawable.tv_selected;
        public static int menuVpnSecondary = com.ralvidor.connect.R.drawable.ui_icon;
        public static int menuLocation = com.ralvidor.connect.R.drawable.tv_selected;
        public static int menuLocationSecondary = com.ralvidor.connect.R.drawable.ui_icon;
        public static int menuMyAccount = com.ralvidor.connect.R.drawable.tv_selected;
        public static int menuMyAccountSecondary = com.ralvidor.connect.R.drawable.ui_icon;
        public static int menuSubscription = com.ralvidor.connect.R.drawable.tv_selected;
        public static int menuSubscriptionSecondary = com.ralvidor.connect.R.drawable.ui_icon;
        public static int menuSettings = com.ralvidor.connect.R.drawable.tv_selected;
        public static int menuSettingsSecondary = com.ralvidor.connect.R.drawable.ui_icon;
        public static int CopyIcon = com.ralvidor.connect.R.drawable.ic_copy;
        /** The AI chat's models (one placeholder for all). */
        public static int IC_AI_MODEL_35 = com.ralvidor.connect.R.drawable.ic_ai_model;
        /**
         * IC_AI_MODEL_35, IC_AI_MODEL_4, IC_AI_MODEL_4O and IC_AI_MODEL_DEFAULT start equal. Each
         * is its own field, so setting one at runtime changes the icon for that model only.
         */
        public static int IC_AI_MODEL_4 = com.ralvidor.connect.R.drawable.ic_ai_model;
        public static int IC_AI_MODEL_4O = com.ralvidor.connect.R.drawable.ic_ai_model;
        public static int IC_AI_MODEL_DEFAULT = com.ralvidor.connect.R.drawable.ic_ai_model;
        /**
         * ic_add, ic_edit, ic_delete and ic_share keep the R.drawable resource names as they are,
         * unlike fields such as CopyIcon or tileProgress, which rename them.
         */
        public static int ic_add = com.ralvidor.connect.R.drawable.ic_add;
        public static int ic_edit = com.ralvidor.connect.R.drawable.ic_edit;
        public static int ic_delete = com.ralvidor.connect.R.drawable.ic_delete;
        public static int ic_share = com.ralvidor.connect.R.drawable.ic_share;
}
