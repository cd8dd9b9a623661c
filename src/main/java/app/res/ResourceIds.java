package app.res;

/**
 * Every field is public static int without final, so none is a compile-time constant. Any code can
 * reassign one, and readers get whatever value it holds when they read it. None of them can be
 * used as a case label in a switch statement. The class is abstract and holds only static fields,
 * so callers read the values through the class name.
 */
public abstract class ResourceIds {

    // ======== Upper case letters ========
    public static int resA = 2132017222;
    /**
     * Within a group the value grows with the suffix, but by uneven steps. resA is 2132017222,
     * resA0 is 2132017322 and resA1 is 2132017485, so the steps are 100 and then 163. One suffix's
     * value cannot be computed from another's.
     */
    public static int resA0 = 2132017322;
    public static int resA1 = 2132017485;
    public static int resA2 = 2132017551;
    public static int resA3 = 2132017688;
    public static int resA4 = 2132017767;
    public static int resA5 = 2132017898;
    public static int resA6 = 2132018165;
    public static int resA7 = 2132018286;
    public static int resA8 = 2132018399;
    public static int resA9 = 2132018477;
    public static int resAa = 2132018554;
    public static int resAb = 2132018664;
    public static int resAc = 2132018748;
    public static int resAd = 2132018806;

    public static int resB = 2132017223;
    public static int resB0 = 2132017323;
    public static int resB1 = 2132017486;
    public static int resB2 = 2132017552;
    public static int resB3 = 2132017694;
    public static int resB4 = 2132017773;
    public static int resB5 = 2132017899;
    public static int resB6 = 2132018166;
    public static int resB7 = 2132018287;
    public static int resB8 = 2132018400;
    public static int resB9 = 2132018478;
    public static int resBa = 2132018555;
    public static int resBb = 2132018665;
    public static int resBc = 2132018749;
    public static int resBd = 2132018807;

    public static int resC = 2132017224;
    public static int resC0 = 2132017324;
    public static int resC1 = 2132017487;
    public static int resC2 = 2132017553;
    public static int resC3 = 2132017695;
    public static int resC4 = 2132017774;
    public static int resC5 = 2132017900;
    public static int resC6 = 2132018167;
    public static int resC7 = 2132018288;
    public static int resC8 = 2132018403;
    public static int resC9 = 2132018479;
    public static int resCa = 2132018556;
    public static int resCb = 2132018666;
    public static int resCc = 2132018750;
    public static int resCd = 2132018808;

    public static int resD = 2132017225;
    public static int resD0 = 2132017325;
    public static int resD1 = 2132017488;
    public static int resD2 = 2132017554;
    public static int resD3 = 2132017696;
    public static int resD4 = 2132017775;
    public static int resD5 = 2132017901;
    public static int resD6 = 2132018168;
    public static int resD7 = 2132018289;
    public static int resD8 = 2132018404;
    public static int resD9 = 2132018480;
    public static int resDa = 2132018557;
    public static int resDb = 2132018667;
    public static int resDc = 2132018751;
    public static int resDd = 2132018809;

    public static int resE = 2132017226;
    public static int resE0 = 2132017326;
    public static int resE1 = 2132017489;
    public static int resE2 = 2132017555;
    public static int resE3 = 2132017697;
    public static int resE4 = 2132017776;
    public static int resE5 = 2132017902;
    public static int resE6 = 2132018169;
    public static int resE7 = 2132018290;
    public static int resE8 = 2132018405;
    public static int resE9 = 2132018481;
    public static int resEa = 2132018559;
    public static int resEb = 2132018668;
    public static int resEc = 2132018752;
    public static int resEd = 2132018810;

    public static int resF = 2132017227;
    public static int resF0 = 2132017327;
    public static int resF1 = 2132017490;
    public static int resF2 = 2132017556;
    public static int resF3 = 2132017698;
    public static int resF4 = 2132017778;
    public static int resF5 = 2132017903;
    public static int resF6 = 2132018170;
    public static int resF7 = 2132018291;
    public static int resF8 = 2132018406;
    public static int resF9 = 2132018482;
    public static int resFa = 2132018560;
    public static int resFb = 2132018669;
    public static int resFc = 2132018753;
    public static int resFd = 2132018811;

    public static int resG = 2132017228;
    public static int resG0 = 2132017328;
    public static int resG1 = 2132017491;
    public static int resG2 = 2132017558;
    public static int resG3 = 2132017699;
    public static int resG4 = 2132017784;
    public static int resG5 = 2132017904;
    public static int resG6 = 2132018171;
    public static int resG7 = 2132018292;
    public static int resG8 = 2132018407;
    public static int resG9 = 2132018483;
    public static int resGa = 2132018561;
    public static int resGb = 2132018670;
    public static int resGc = 2132018754;
    public static int resGd = 2132018812;

    public static int resH = 2132017229;
    public static int resH0 = 2132017329;
    public static int resH1 = 2132017495;
    public static int resH2 = 2132017561;
    public static int resH3 = 2132017700;
    public static int resH4 = 2132017789;
    public static int resH5 = 2132017981;
    public static int resH6 = 2132018173;
    public static int resH7 = 2132018329;
    public static int resH8 = 2132018410;
    public static int resH9 = 2132018484;
    public static int resHa = 2132018562;
    public static int resHb = 2132018671;
    public static int resHc = 2132018755;
    public static int resHd = 2132018813;

    public static int resI = 2132017230;
    public static int resI0 = 2132017330;
    public static int resI1 = 2132017496;
    public static int resI2 = 2132017562;
    public static int resI3 = 2132017702;
    public static int resI4 = 2132017793;
    public static int resI5 = 2132017982;
    public static int resI6 = 2132018174;
    public static int resI7 = 2132018330;
    public static int resI8 = 2132018411;
    public static int resI9 = 2132018485;
    public static int resIa = 2132018563;
    public static int resIb = 2132018672;
    public static int resIc = 2132018756;
    public static int resId = 2132018814;

    public static int resJ = 2132017231;
    public static int resJ0 = 2132017338;
    public static int resJ1 = 2132017497;
    public static int resJ2 = 2132017563;
    public static int resJ3 = 2132017703;
    public static int resJ4 = 2132017795;
    public static int resJ5 = 2132017983;
    public static int resJ6 = 2132018177;
    public static int resJ7 = 2132018331;
    public static int resJ8 = 2132018412;
    public static int resJ9 = 2132018487;
    public static int resJa = 2132018564;
    public static int resJb = 2132018673;
    public static int resJc = 2132018757;
    public static int resJd = 2132018815;

    public static int resK = 2132017232;
    public static int resK0 = 2132017339;
    public static int resK1 = 2132017498;
    public static int resK2 = 2132017564;
    public static int resK3 = 2132017704;
    public static int resK4 = 2132017796;
    public static int resK5 = 2132017986;
    public static int resK6 = 2132018178;
    public static int resK7 = 2132018332;
    public static int resK8 = 2132018413;
    public static int resK9 = 2132018488;
    public static int resKa = 2132018588;
    public static int resKb = 2132018674;
    public static int resKc = 2132018758;
    public static int resKd = 2132018816;

    /**
     * Upper-case groups are named res plus the letter plus a single-character suffix. Lowercase
     * groups are named resLow plus the letter. Because the upper-case suffix is only one
     * character, a name like resL plus a suffix can never equal a resLow name.
     */
    public static int resL = 2132017233;
    public static int resL0 = 2132017340;
    public static int resL1 = 2132017499;
    public static int resL2 = 2132017565;
    public static int resL3 = 2132017706;
    public static int resL4 = 2132017797;
    public static int resL5 = 2132017987;
    public static int resL6 = 2132018184;
    public static int resL7 = 2132018342;
    public static int resL8 = 2132018414;
    public static int resL9 = 2132018490;
    public static int resLa = 2132018591;
    public static int resLb = 2132018675;
    public static int resLc = 2132018759;
    public static int resLd = 2132018817;

    /**
     * resA through resL step by one, from 2132017222 to 2132017233, but resM is 2132017238, a gap
     * of five. An ID cannot be found by adding a letter's position to resA.
     */
    public static int resM = 2132017238;
    public static int resM0 = 2132017341;
    public static int resM1 = 2132017500;
    public static int resM2 = 2132017566;
    public static int resM3 = 2132017707;
    public static int resM4 = 2132017798;
    public static int resM5 = 2132017989;
    public static int resM6 = 2132018185;
    public static int resM7 = 2132018351;
    public static int resM8 = 2132018415;
    public static int resM9 = 2132018491;
    public static int resMa = 2132018592;
    public static int resMb = 2132018676;
    public static int resMc = 2132018760;
    public static int resMd = 2132018822;

    public static int resN = 2132017239;
    public static int resN0 = 2132017342;
    public static int resN1 = 2132017501;
    public static int resN2 = 2132017567;
    public static int resN3 = 2132017708;
    public static int resN4 = 2132017799;
    public static int resN5 = 2132017992;
    public static int resN6 = 2132018186;
    public static int resN7 = 2132018352;
    public static int resN8 = 2132018416;
    public static int resN9 = 2132018492;
    public static int resNa = 2132018593;
    public static int resNb = 2132018677;
    public static int resNc = 2132018761;
    public static int resNd = 2132018824;

    public static int resO = 2132017243;
    public static int resO0 = 2132017343;
    public static int resO1 = 2132017502;
    public static int resO2 = 2132017568;
    public static int resO3 = 2132017709;
    public static int resO4 = 2132017800;
    public static int resO5 = 2132017993;
    public static int resO6 = 2132018187;
    public static int resO7 = 2132018354;
    public static int resO8 = 2132018417;
    public static int resO9 = 2132018498;
    public static int resOa = 2132018596;
    public static int resOb = 2132018679;
    public static int resOc = 2132018763;
    public static int resOd = 2132018827;

    public static int resP = 2132017244;
    public static int resP0 = 2132017346;
    public static int resP1 = 2132017503;
    public static int resP2 = 2132017569;
    public static int resP3 = 2132017713;
    public static int resP4 = 2132017801;
    public static int resP5 = 2132017994;
    public static int resP6 = 2132018188;
    public static int resP7 = 2132018355;
    public static int resP8 = 2132018418;
    public static int resP9 = 2132018500;
    public static int resPa = 2132018598;
    public static int resPb = 2132018680;
    public static int resPc = 2132018764;
    public static int resPd = 2132018829;

    public static int resQ = 2132017245;
    public static int resQ0 = 2132017347;
    public static int resQ1 = 2132017504;
    public static int resQ2 = 2132017570;
    public static int resQ3 = 2132017714;
    public static int resQ4 = 2132017802;
    public static int resQ5 = 2132017996;
    public static int resQ6 = 2132018189;
    public static int resQ7 = 2132018356;
    public static int resQ8 = 2132018419;
    public static int resQ9 = 2132018503;
    public static int resQa = 2132018599;
    public static int resQb = 2132018682;
    public static int resQc = 2132018765;
    public static int resQd = 2132018830;

    public static int resR = 2132017246;
    public static int resR0 = 2132017348;
    public static int resR1 = 2132017505;
    public static int resR2 = 2132017571;
    public static int resR3 = 2132017715;
    public static int resR4 = 2132017803;
    public static int resR5 = 2132017997;
    public static int resR6 = 2132018190;
    public static int resR7 = 2132018357;
    public static int resR8 = 2132018427;
    public static int resR9 = 2132018505;
    public static int resRa = 2132018605;
    public static int resRb = 2132018683;
    public static int resRc = 2132018766;
    public static int resRd = 2132018831;

    public static int resS = 2132017247;
    public static int resS0 = 2132017349;
    public static int resS1 = 2132017506;
    public static int resS2 = 2132017572;
    public static int resS3 = 2132017716;
    public static int resS4 = 2132017804;
    public static int resS5 = 2132018050;
    public static int resS6 = 2132018191;
    public static int resS7 = 2132018358;
    public static int resS8 = 2132018428;
    public static int resS9 = 2132018506;
    public static int resSa = 2132018607;
    public static int resSb = 2132018690;
    public static int resSc = 2132018767;
    public static int resSd = 2132018832;

    public static int resT = 2132017248;
    public static int resT0 = 2132017350;
    public static int resT1 = 2132017507;
    public static int resT2 = 2132017574;
    public static int resT3 = 2132017717;
    public static int resT4 = 2132017805;
    public static int resT5 = 2132018051;
    public static int resT6 = 2132018195;
    public static int resT7 = 2132018359;
    public static int resT8 = 2132018435;
    public static int resT9 = 2132018507;
    public static int resTa = 2132018613;
    public static int resTb = 2132018691;
    public static int resTc = 2132018773;
    public static int resTd = 2132018833;

    public static int resU = 2132017249;
    public static int resU0 = 2132017357;
    public static int resU1 = 2132017508;
    public static int resU2 = 2132017575;
    public static int resU3 = 2132017718;
    public static int resU4 = 2132017806;
    public static int resU5 = 2132018118;
    public static int resU6 = 2132018206;
    public static int resU7 = 2132018361;
    public static int resU8 = 2132018436;
    public static int resU9 = 2132018512;
    public static int resUa = 2132018617;
    public static int resUb = 2132018692;
    public static int resUc = 2132018774;
    public static int resUd = 2132018834;

    public static int resV = 2132017250;
    public static int resV0 = 2132017358;
    public static int resV1 = 2132017509;
    public static int resV2 = 2132017576;
    public static int resV3 = 2132017719;
    public static int resV4 = 2132017807;
    public static int resV5 = 2132018119;
    public static int resV6 = 2132018207;
    public static int resV7 = 2132018362;
    public static int resV8 = 2132018437;
    public static int resV9 = 2132018513;
    public static int resVa = 2132018618;
    public static int resVb = 2132018693;
    public static int resVc = 2132018775;
    public static int resVd = 2132018836;

    public static int resW = 2132017251;
    public static int resW0 = 2132017359;
    public static int resW1 = 2132017510;
    public static int resW2 = 2132017577;
    public static int resW3 = 2132017720;
    public static int resW4 = 2132017809;
    public static int resW5 = 2132018124;
    public static int resW6 = 2132018208;
    public static int resW7 = 2132018363;
    public static int resW8 = 2132018438;
    public static int resW9 = 2132018515;
    public static int resWa = 2132018619;
    public static int resWb = 2132018694;
    public static int resWc = 2132018776;
    public static int resWd = 2132018837;

    public static int resX = 2132017252;
    public static int resX0 = 2132017361;
    public static int resX1 = 2132017511;
    public static int resX2 = 2132017578;
    public static int resX3 = 2132017721;
    public static int resX4 = 2132017813;
    public static int resX5 = 2132018127;
    public static int resX6 = 2132018209;
    public static int resX7 = 2132018364;
    public static int resX8 = 2132018439;
    public static int resX9 = 2132018516;
    public static int resXa = 2132018621;
    public static int resXb = 2132018702;
    public static int resXc = 2132018777;
    public static int resXd = 2132018838;

    public static int resY = 2132017253;
    public static int resY0 = 2132017363;
    public static int resY1 = 2132017512;
    public static int resY2 = 2132017579;
    public static int resY3 = 2132017723;
    public static int resY4 = 2132017814;
    public static int resY5 = 2132018128;
    public static int resY6 = 2132018210;
    public static int resY7 = 2132018365;
    public static int resY8 = 2132018441;
    public static int resY9 = 2132018518;
    public static int resYa = 2132018627;
    public static int resYb = 2132018703;
    public static int resYc = 2132018778;
    public static int resYd = 2132018839;

    public static int resZ = 2132017254;
    public static int resZ0 = 2132017364;
    public static int resZ1 = 2132017513;
    public static int resZ2 = 2132017580;
    public static int resZ3 = 2132017724;
    public static int resZ4 = 2132017815;
    public static int resZ5 = 2132018129;
    public static int resZ6 = 2132018211;
    public static int resZ7 = 2132018366;
    public static int resZ8 = 2132018443;
    public static int resZ9 = 2132018519;
    public static int resZa = 2132018634;
    public static int resZb = 2132018704;
    public static int resZc = 2132018779;
    public static int resZd = 2132018840;

    // ======== Lower case letters ========
    public static int resLowA = 2132017182;
    /**
     * resLowA0 is 2132017255, which is above resZ at 2132017254 and below resA0 at 2132017322. The
     * lowercase and upper-case blocks interleave by value, so the order of declaration here is not
     * numeric order.
     */
    public static int resLowA0 = 2132017255;
    public static int resLowA1 = 2132017382;
    public static int resLowA2 = 2132017514;
    public static int resLowA3 = 2132017581;
    public static int resLowA4 = 2132017725;
    public static int resLowA5 = 2132017816;
    public static int resLowA6 = 2132018130;
    public static int resLowA7 = 2132018212;
    public static int resLowA8 = 2132018367;
    public static int resLowA9 = 2132018446;
    public static int resLowAa = 2132018520;
    public static int resLowAb = 2132018635;
    public static int resLowAc = 2132018705;
    public static int resLowAd = 2132018780;
    /**
     * Suffix e exists only in lowercase groups. Every upper-case group ends at d.
     */
    public static int resLowAe = 2132018841;

    public static int resLowB = 2132017183;
    public static int resLowB0 = 2132017256;
    public static int resLowB1 = 2132017383;
    public static int resLowB2 = 2132017515;
    public static int resLowB3 = 2132017582;
    public static int resLowB4 = 2132017726;
    public static int resLowB5 = 2132017817;
    public static int resLowB6 = 2132018132;
    public static int resLowB7 = 2132018213;
    public static int resLowB8 = 2132018374;
    public static int resLowB9 = 2132018447;
    public static int resLowBa = 2132018522;
    public static int resLowBb = 2132018636;
    public static int resLowBc = 2132018706;
    public static int resLowBd = 2132018781;
    public static int resLowBe = 2132018842;

    public static int resLowC = 2132017184;
    public static int resLowC0 = 2132017257;
    public static int resLowC1 = 2132017385;
    public static int resLowC2 = 2132017516;
    public static int resLowC3 = 2132017583;
    public static int resLowC4 = 2132017727;
    public static int resLowC5 = 2132017818;
    public static int resLowC6 = 2132018133;
    public static int resLowC7 = 2132018214;
    public static int resLowC8 = 2132018375;
    public static int resLowC9 = 2132018448;
    public static int resLowCa = 2132018524;
    public static int resLowCb = 2132018637;
    public static int resLowCc = 2132018708;
    public static int resLowCd = 2132018782;
    public static int resLowCe = 2132018843;

    public static int resLowD = 2132017185;
    public static int resLowD0 = 2132017258;
    public static int resLowD1 = 2132017387;
    public static int resLowD2 = 2132017517;
    public static int resLowD3 = 2132017584;
    public static int resLowD4 = 2132017728;
    public static int resLowD5 = 2132017819;
    public static int resLowD6 = 2132018134;
    public static int resLowD7 = 2132018216;
    public static int resLowD8 = 2132018376;
    public static int resLowD9 = 2132018450;
    public static int resLowDa = 2132018525;
    public static int resLowDb = 2132018638;
    public static int resLowDc = 2132018712;
    public static int resLowDd = 2132018783;
    public static int resLowDe = 2132018847;

    public static int resLowE = 2132017186;
    public static int resLowE0 = 2132017259;
    public static int resLowE1 = 2132017388;
    public static int resLowE2 = 2132017518;
    public static int resLowE3 = 2132017585;
    public static int resLowE4 = 2132017729;
    public static int resLowE5 = 2132017820;
    public static int resLowE6 = 2132018135;
    public static int resLowE7 = 2132018217;
    public static int resLowE8 = 2132018377;
    public static int resLowE9 = 2132018451;
    public static int resLowEa = 2132018528;
    public static int resLowEb = 2132018639;
    public static int resLowEc = 2132018713;
    public static int resLowEd = 2132018784;
    public static int resLowEe = 2132018848;

    public static int resLowF = 2132017187;
    public static int resLowF0 = 2132017260;
    public static int resLowF1 = 2132017389;
    public static int resLowF2 = 2132017519;
    public static int resLowF3 = 2132017586;
    public static int resLowF4 = 2132017730;
    public static int resLowF5 = 2132017821;
    public static int resLowF6 = 2132018136;
    public static int resLowF7 = 2132018218;
    public static int resLowF8 = 2132018378;
    public static int resLowF9 = 2132018452;
    public static int resLowFa = 2132018531;
    public static int resLowFb = 2132018640;
    public static int resLowFc = 2132018714;
    public static int resLowFd = 2132018785;
    public static int resLowFe = 2132018850;

    public static int resLowG = 2132017191;
    public static int resLowG0 = 2132017264;
    public static int resLowG1 = 2132017390;
    public static int resLowG2 = 2132017520;
    public static int resLowG3 = 2132017587;
    public static int resLowG4 = 2132017731;
    public static int resLowG5 = 2132017822;
    public static int resLowG6 = 2132018137;
    public static int resLowG7 = 2132018219;
    public static int resLowG8 = 2132018379;
    public static int resLowG9 = 2132018454;
    public static int resLowGa = 2132018532;
    public static int resLowGb = 2132018641;
    public static int resLowGc = 2132018715;
    public static int resLowGd = 2132018786;
    public static int resLowGe = 2132018851;

    public static int resLowH = 2132017193;
    public static int resLowH0 = 2132017265;
    public static int resLowH1 = 2132017403;
    public static int resLowH2 = 2132017521;
    public static int resLowH3 = 2132017596;
    public static int resLowH4 = 2132017733;
    public static int resLowH5 = 2132017823;
    public static int resLowH6 = 2132018138;
    public static int resLowH7 = 2132018225;
    public static int resLowH8 = 2132018380;
    public static int resLowH9 = 2132018456;
    public static int resLowHa = 2132018533;
    public static int resLowHb = 2132018642;
    public static int resLowHc = 2132018716;
    public static int resLowHd = 2132018787;
    public static int resLowHe = 2132018852;

    public static int resLowI = 2132017194;
    public static int resLowI0 = 2132017269;
    public static int resLowI1 = 2132017405;
    public static int resLowI2 = 2132017522;
    public static int resLowI3 = 2132017600;
    public static int resLowI4 = 2132017735;
    public static int resLowI5 = 2132017824;
    public static int resLowI6 = 2132018139;
    public static int resLowI7 = 2132018226;
    public static int resLowI8 = 2132018381;
    public static int resLowI9 = 2132018457;
    public static int resLowIa = 2132018534;
    public static int resLowIb = 2132018643;
    public static int resLowIc = 2132018718;
    public static int resLowId = 2132018788;
    public static int resLowIe = 2132018853;

    public static int resLowJ = 2132017195;
    public static int resLowJ0 = 2132017270;
    public static int resLowJ1 = 2132017460;
    public static int resLowJ2 = 2132017523;
    public static int resLowJ3 = 2132017602;
    public static int resLowJ4 = 2132017747;
    public static int resLowJ5 = 2132017840;
    public static int resLowJ6 = 2132018140;
    public static int resLowJ7 = 2132018227;
    public static int resLowJ8 = 2132018382;
    public static int resLowJ9 = 2132018458;
    public static int resLowJa = 2132018535;
    public static int resLowJb = 2132018644;
    public static int resLowJc = 2132018719;
    public static int resLowJd = 2132018789;
    public static int resLowJe = 2132018857;

    public static int resLowK = 2132017196;
    public static int resLowK0 = 2132017271;
    public static int resLowK1 = 2132017461;
    public static int resLowK2 = 2132017524;
    public static int resLowK3 = 2132017603;
    public static int resLowK4 = 2132017748;
    public static int resLowK5 = 2132017841;
    public static int resLowK6 = 2132018141;
    public static int resLowK7 = 2132018228;
    public static int resLowK8 = 2132018383;
    public static int resLowK9 = 2132018460;
    public static int resLowKa = 2132018536;
    public static int resLowKb = 2132018645;
    public static int resLowKc = 2132018722;
    public static int resLowKd = 2132018790;
    public static int resLowKe = 2132018858;

    public static int resLowL = 2132017197;
    public static int resLowL0 = 2132017277;
    public static int resLowL1 = 2132017462;
    public static int resLowL2 = 2132017525;
    public static int resLowL3 = 2132017605;
    public static int resLowL4 = 2132017749;
    public static int resLowL5 = 2132017843;
    public static int resLowL6 = 2132018142;
    public static int resLowL7 = 2132018243;
    public static int resLowL8 = 2132018384;
    public static int resLowL9 = 2132018461;
    public static int resLowLa = 2132018537;
    public static int resLowLb = 2132018646;
    public static int resLowLc = 2132018725;
    public static int resLowLd = 2132018791;
    public static int resLowLe = 2132018859;

    public static int resLowM = 2132017198;
    public static int resLowM0 = 2132017278;
    public static int resLowM1 = 2132017464;
    public static int resLowM2 = 2132017526;
    public static int resLowM3 = 2132017610;
    public static int resLowM4 = 2132017750;
    public static int resLowM5 = 2132017844;
    public static int resLowM6 = 2132018143;
    public static int resLowM7 = 2132018244;
    public static int resLowM8 = 2132018385;
    public static int resLowM9 = 2132018462;
    public static int resLowMa = 2132018539;
    public static int resLowMb = 2132018647;
    public static int resLowMc = 2132018727;
    public static int resLowMd = 2132018792;
    public static int resLowMe = 2132018860;

    public static int resLowN = 2132017199;
    public static int resLowN0 = 2132017279;
    public static int resLowN1 = 2132017465;
    public static int resLowN2 = 2132017527;
    public static int resLowN3 = 2132017611;
    public static int resLowN4 = 2132017751;
    public static int resLowN5 = 2132017845;
    public static int resLowN6 = 2132018144;
    public static int resLowN7 = 2132018249;
    public static int resLowN8 = 2132018386;
    public static int resLowN9 = 2132018463;
    public static int resLowNa = 2132018540;
    public static int resLowNb = 2132018648;
    public static int resLowNc = 2132018728;
    public static int resLowNd = 2132018793;
    public static int resLowNe = 2132018861;

    public static int resLowO = 2132017200;
    public static int resLowO0 = 2132017280;
    public static int resLowO1 = 2132017466;
    public static int resLowO2 = 2132017529;
    public static int resLowO3 = 2132017612;
    public static int resLowO4 = 2132017752;
    public static int resLowO5 = 2132017872;
    public static int resLowO6 = 2132018145;
    public static int resLowO7 = 2132018252;
    public static int resLowO8 = 2132018387;
    public static int resLowO9 = 2132018464;
    public static int resLowOa = 2132018541;
    public static int resLowOb = 2132018649;
    public static int resLowOc = 2132018729;
    public static int resLowOd = 2132018794;
    public static int resLowOe = 2132018862;

    public static int resLowP = 2132017201;
    public static int resLowP0 = 2132017281;
    public static int resLowP1 = 2132017467;
    public static int resLowP2 = 2132017530;
    public static int resLowP3 = 2132017613;
    public static int resLowP4 = 2132017753;
    public static int resLowP5 = 2132017873;
    public static int resLowP6 = 2132018146;
    public static int resLowP7 = 2132018257;
    public static int resLowP8 = 2132018388;
    public static int resLowP9 = 2132018465;
    public static int resLowPa = 2132018542;
    public static int resLowPb = 2132018650;
    public static int resLowPc = 2132018730;
    public static int resLowPd = 2132018795;
    public static int resLowPe = 2132018863;

    public static int resLowQ = 2132017202;
    public static int resLowQ0 = 2132017282;
    public static int resLowQ1 = 2132017468;
    public static int resLowQ2 = 2132017532;
    public static int resLowQ3 = 2132017620;
    public static int resLowQ4 = 2132017754;
    public static int resLowQ5 = 2132017877;
    public static int resLowQ6 = 2132018147;
    public static int resLowQ7 = 2132018262;
    public static int resLowQ8 = 2132018389;
    public static int resLowQ9 = 2132018466;
    public static int resLowQa = 2132018543;
    public static int resLowQb = 2132018651;
    public static int resLowQc = 2132018731;
    public static int resLowQd = 2132018796;
    public static int resLowQe = 2132018864;

    public static int resLowR = 2132017203;
    public static int resLowR0 = 2132017283;
    public static int resLowR1 = 2132017469;
    public static int resLowR2 = 2132017533;
    public static int resLowR3 = 2132017621;
    public static int resLowR4 = 2132017755;
    public static int resLowR5 = 2132017878;
    public static int resLowR6 = 2132018148;
    public static int resLowR7 = 2132018264;
    public static int resLowR8 = 2132018390;
    public static int resLowR9 = 2132018467;
    public static int resLowRa = 2132018544;
    public static int resLowRb = 2132018652;
    public static int resLowRc = 2132018732;
    public static int resLowRd = 2132018797;
    public static int resLowRe = 2132018866;

    public static int resLowS = 2132017206;
    public static int resLowS0 = 2132017286;
    public static int resLowS1 = 2132017470;
    public static int resLowS2 = 2132017534;
    public static int resLowS3 = 2132017624;
    public static int resLowS4 = 2132017756;
    public static int resLowS5 = 2132017882;
    public static int resLowS6 = 2132018149;
    public static int resLowS7 = 2132018266;
    public static int resLowS8 = 2132018391;
    public static int resLowS9 = 2132018468;
    public static int resLowSa = 2132018545;
    public static int resLowSb = 2132018656;
    public static int resLowSc = 2132018733;
    public static int resLowSd = 2132018798;
    public static int resLowSe = 2132018867;

    public static int resLowT = 2132017207;
    public static int resLowT0 = 2132017305;
    public static int resLowT1 = 2132017471;
    public static int resLowT2 = 2132017541;
    public static int resLowT3 = 2132017678;
    public static int resLowT4 = 2132017760;
    public static int resLowT5 = 2132017890;
    public static int resLowT6 = 2132018150;
    public static int resLowT7 = 2132018272;
    public static int resLowT8 = 2132018392;
    public static int resLowT9 = 2132018469;
    public static int resLowTa = 2132018546;
    public static int resLowTb = 2132018657;
    public static int resLowTc = 2132018734;
    public static int resLowTd = 2132018799;
    public static int resLowTe = 2132018869;

    public static int resLowU = 2132017208;
    public static int resLowU0 = 2132017307;
    public static int resLowU1 = 2132017472;
    public static int resLowU2 = 2132017542;
    public static int resLowU3 = 2132017680;
    public static int resLowU4 = 2132017761;
    public static int resLowU5 = 2132017891;
    public static int resLowU6 = 2132018155;
    public static int resLowU7 = 2132018273;
    public static int resLowU8 = 2132018393;
    public static int resLowU9 = 2132018471;
    public static int resLowUa = 2132018547;
    public static int resLowUb = 2132018658;
    public static int resLowUc = 2132018735;
    public static int resLowUd = 2132018800;
    public static int resLowUe = 2132018870;

    public static int resLowV = 2132017209;
    public static int resLowV0 = 2132017309;
    public static int resLowV1 = 2132017473;
    public static int resLowV2 = 2132017543;
    public static int resLowV3 = 2132017683;
    public static int resLowV4 = 2132017762;
    public static int resLowV5 = 2132017892;
    public static int resLowV6 = 2132018157;
    public static int resLowV7 = 2132018275;
    public static int resLowV8 = 2132018394;
    public static int resLowV9 = 2132018472;
    public static int resLowVa = 2132018548;
    public static int resLowVb = 2132018659;
    public static int resLowVc = 2132018737;
    public static int resLowVd = 2132018801;
    public static int resLowVe = 2132018872;

    public static int resLowW = 2132017210;
    public static int resLowW0 = 2132017310;
    public static int resLowW1 = 2132017474;
    public static int resLowW2 = 2132017544;
    public static int resLowW3 = 2132017684;
    public static int resLowW4 = 2132017763;
    public static int resLowW5 = 2132017893;
    public static int resLowW6 = 2132018158;
    public static int resLowW7 = 2132018280;
    public static int resLowW8 = 2132018395;
    public static int resLowW9 = 2132018473;
    public static int resLowWa = 2132018549;
    public static int resLowWb = 2132018660;
    public static int resLowWc = 2132018738;
    /**
     * The lowercase W, X, Y and Z groups end at suffix d, while groups A through V also have an e
     * entry. Code that builds names or loops over suffixes up to e must stop at d for these four
     * letters.
     */
    public static int resLowWd = 2132018802;

    public static int resLowX = 2132017211;
    public static int resLowX0 = 2132017311;
    public static int resLowX1 = 2132017482;
    public static int resLowX2 = 2132017545;
    public static int resLowX3 = 2132017685;
    public static int resLowX4 = 2132017764;
    public static int resLowX5 = 2132017894;
    public static int resLowX6 = 2132018159;
    public static int resLowX7 = 2132018281;
    public static int resLowX8 = 2132018396;
    public static int resLowX9 = 2132018474;
    public static int resLowXa = 2132018550;
    public static int resLowXb = 2132018661;
    public static int resLowXc = 2132018739;
    public static int resLowXd = 2132018803;

    public static int resLowY = 2132017220;
    public static int resLowY0 = 2132017314;
    public static int resLowY1 = 2132017483;
    public static int resLowY2 = 2132017546;
    public static int resLowY3 = 2132017686;
    public static int resLowY4 = 2132017765;
    public static int resLowY5 = 2132017895;
    public static int resLowY6 = 2132018160;
    public static int resLowY7 = 2132018282;
    public static int resLowY8 = 2132018397;
    public static int resLowY9 = 2132018475;
    public static int resLowYa = 2132018552;
    public static int resLowYb = 2132018662;
    public static int resLowYc = 2132018740;
    public static int resLowYd = 2132018804;

    /**
     * resLowZ is 2132017221, directly below resA at 2132017222. The bare lowercase entries
     * therefore all sit below the bare upper-case entries, even though they are declared after
     * them.
     */
    public static int resLowZ = 2132017221;
    public static int resLowZ0 = 2132017317;
    public static int resLowZ1 = 2132017484;
    public static int resLowZ2 = 2132017550;
    public static int resLowZ3 = 2132017687;
    public static int resLowZ4 = 2132017766;
    public static int resLowZ5 = 2132017897;
    public static int resLowZ6 = 2132018161;
    public static int resLowZ7 = 2132018285;
    public static int resLowZ8 = 2132018398;
    public static int resLowZ9 = 2132018476;
    public static int resLowZa = 2132018553;
    public static int resLowZb = 2132018663;
    public static int resLowZc = 2132018747;
    public static int resLowZd = 2132018805;

    // ======== VPN part (res/values/strings_vpn.xml) ========
    public static int notificationTitle = com.ralvidor.connect.R.string.vpn_notification_title;
    public static int statusUnknown = com.ralvidor.connect.R.string.vpn_status_unknown;

    // ======== Foundation (res/values/strings_core.xml) ========
    public static int genericError = com.ralvidor.connect.R.string.generic_error;
    public static int themeSelectorTitle = com.ralvidor.connect.R.string.theme_selector_title;
    public static int autoTheme = com.ralvidor.connect.R.string.theme_auto;
    public static int lightTheme = com.ralvidor.connect.R.string.theme_light;
    public static int nightTheme = com.ralvidor.connect.R.string.theme_night;
    public static int classicTheme = com.ralvidor.connect.R.string.theme_classic;

    // ======== VPN settings part (res/values/strings_vpnsettings.xml) ========
    public static int vpn_protocol_title = com.ralvidor.connect.R.string.vpn_protocol_title;
    public static int protocol_0 = com.ralvidor.connect.R.string.protocol_0;
    public static int protocol_1 = com.ralvidor.connect.R.string.protocol_1;
    public static int protocol_4 = com.ralvidor.connect.R.string.protocol_4;
    public static int protocol_5 = com.ralvidor.connect.R.string.protocol_5;
    public static int protocol_6 = com.ralvidor.connect.R.string.protocol_6;
    public static int protocol_7 = com.ralvidor.connect.R.string.protocol_7;
    public static int subtitle_0 = com.ralvidor.connect.R.string.subtitle_0;
    public static int subtitle_1 = com.ralvidor.connect.R.string.subtitle_1;
    public static int subtitle_4 = com.ralvidor.connect.R.string.subtitle_4;
    public static int subtitle_5 = com.ralvidor.connect.R.string.subtitle_5;
    public static int subtitle_6 = com.ralvidor.connect.R.string.subtitle_6;
    public static int subtitle_7 = com.ralvidor.connect.R.string.subtitle_7;
    public static int protocol_unavailable = com.ralvidor.connect.R.string.protocol_unavailable;

    // ======== Account part (res/values/strings_account.xml) ========
    public static int googleAuthError = com.ralvidor.connect.R.string.google_sign_in_failed;
    public static int signUpOfferTitle = com.ralvidor.connect.R.string.sign_up_offer_title;
    public static int signUpOfferSubtitle = com.ralvidor.connect.R.string.sign_up_offer_subtitle;
    public static int signUpOfferDescription = com.ralvidor.connect.R.string.sign_up_offer_description;
    public static int signUpOfferHint = com.ralvidor.connect.R.string.sign_up_offer_hint;
    public static int createAccount = com.ralvidor.connect.R.string.create_account;

    // ======== TV part: the sign-in, sign-up and password-reset fragments' messages (and ErrorMapper's) ========
    public static int sign_in_fields_empty = com.ralvidor.connect.R.string.error_fields_empty;
    public static int sign_in_email_empty = com.ralvidor.connect.R.string.error_email_empty;
    public static int sign_in_password_empty = com.ralvidor.connect.R.string.error_password_empty;
    public static int sign_in_email_invalid = com.ralvidor.connect.R.string.error_email_invalid;
    public static int sign_in_password_too_short = com.ralvidor.connect.R.string.error_password_requirements;
    public static int sign_in_password_too_long = com.ralvidor.connect.R.string.error_password_requirements;
    public static int account_blocked = com.ralvidor.connect.R.string.account_blocked;
    public static int bothFieldsEmptyError = com.ralvidor.connect.R.string.error_empty_email_and_password;
    public static int blockedError = com.ralvidor.connect.R.string.account_blocked;
    public static int emailEmptyError = com.ralvidor.connect.R.string.error_empty_email;
    public static int emailInvalidError = com.ralvidor.connect.R.string.error_invalid_email;
    public static int passwordEmptyError = com.ralvidor.connect.R.string.error_empty_password;
    public static int passwordTooShortError = com.ralvidor.connect.R.string.error_invalid_password;
    public static int passwordTooLongError = com.ralvidor.connect.R.string.error_invalid_password;
    public static int passwordError = com.ralvidor.connect.R.string.error_password_invalid;
    public static int resetPasswordSuccess = com.ralvidor.connect.R.string.reset_password_sent;
    public static int error_hint = com.ralvidor.connect.R.string.error_network;
    public static int error_502 = com.ralvidor.connect.R.string.servers_unavailable;

    // ======== Start part (res/values/strings_start.xml; disconnect_network, app_name reuse others) ========
    public static int disconnect_network = com.ralvidor.connect.R.string.no_internet_connection;
    public static int coming_soon = com.ralvidor.connect.R.string.coming_soon;
    public static int app_name = com.ralvidor.connect.R.string.app_name;
    public static int support_email = com.ralvidor.connect.R.string.support_email;
    public static int email_default_question_subject = com.ralvidor.connect.R.string.email_default_question_subject;
    public static int email_thank_you_feedback = com.ralvidor.connect.R.string.email_thank_you_feedback;
    public static int email_feedback_body = com.ralvidor.connect.R.string.email_feedback_body;
    // ======== The cancel flow's screens ========
    public static int cancelFlowTitle = com.ralvidor.connect.R.string.cancel_flow_title;
    public static int cancelFlowSubtitle = com.ralvidor.connect.R.string.cancel_flow_subtitle;
    public static int cancelFlowWarning = com.ralvidor.connect.R.string.cancel_flow_warning;
    public static int firstItemTitle = com.ralvidor.connect.R.string.cancel_flow_item1_title;
    public static int firstItemDescription = com.ralvidor.connect.R.string.cancel_flow_item1_description;
    public static int secondItemTitle = com.ralvidor.connect.R.string.cancel_flow_item2_title;
    public static int secondItemDescription = com.ralvidor.connect.R.string.cancel_flow_item2_description;
    public static int thirdItemTitle = com.ralvidor.connect.R.string.cancel_flow_item3_title;
    public static int thirdItemDescription = com.ralvidor.connect.R.string.cancel_flow_item3_description;
    public static int keepPremium = com.ralvidor.connect.R.string.cancel_flow_keep_premium;
    public static int continueCancel = com.ralvidor.connect.R.string.cancel_flow_continue_cancel;
    public static int reasonsHeading = com.ralvidor.connect.R.string.cancel_reasons_heading;
    public static int cancelReason1Title = com.ralvidor.connect.R.string.cancel_reason1_title;
    public static int cancelReason1Subtitle = com.ralvidor.connect.R.string.cancel_reason1_subtitle;
    public static int cancelReason2Title = com.ralvidor.connect.R.string.cancel_reason2_title;
    public static int cancelReason2Subtitle = com.ralvidor.connect.R.string.cancel_reason2_subtitle;
    public static int cancelReason3Title = com.ralvidor.connect.R.string.cancel_reason3_title;
    public static int cancelReason3Subtitle = com.ralvidor.connect.R.string.cancel_reason3_subtitle;
    public static int cancelReason4Title = com.ralvidor.connect.R.string.cancel_reason4_title;
    public static int cancelReason4Subtitle = com.ralvidor.connect.R.string.cancel_reason4_subtitle;
    public static int cancelReason5Title = com.ralvidor.connect.R.string.cancel_reason5_title;
    public static int cancelReason5Subtitle = com.ralvidor.connect.R.string.cancel_reason5_subtitle;
    public static int cancelReason6Title = com.ralvidor.connect.R.string.cancel_reason6_title;
    public static int cancelReason6Subtitle = com.ralvidor.connect.R.string.cancel_reason6_subtitle;
    public static int cancelReason7Title = com.ralvidor.connect.R.string.cancel_reason7_title;
    public static int cancelReason7Subtitle = com.ralvidor.connect.R.string.cancel_reason7_subtitle;
    public static int cancelReason8Title = com.ralvidor.connect.R.string.cancel_reason8_title;
    public static int cancelReason8Subtitle = com.ralvidor.connect.R.string.cancel_reason8_subtitle;
    public static int cancelReason9Title = com.ralvidor.connect.R.string.cancel_reason9_title;
    public static int cancelReason9Subtitle = com.ralvidor.connect.R.string.cancel_reason9_subtitle;
    public static int cancelReason10Title = com.ralvidor.connect.R.string.cancel_reason10_title;
    public static int cancelReason10Subtitle = com.ralvidor.connect.R.string.cancel_reason10_subtitle;
    public static int defaultReasonLabel = com.ralvidor.connect.R.string.cancel_reason_default;
    public static int discountOfferText = com.ralvidor.connect.R.string.cancel_discount_offer;
    public static int discountOfferAction = com.ralvidor.connect.R.string.cancel_discount_action;
    public static int feedback_title = com.ralvidor.connect.R.string.cancel_feedback_title;
    public static int feedback_description = com.ralvidor.connect.R.string.cancel_feedback_description;
    public static int continue_label = com.ralvidor.connect.R.string.cancel_flow_continue;
    public static int continueLabel = com.ralvidor.connect.R.string.cancel_flow_continue;
    public static int sorryTitle = com.ralvidor.connect.R.string.cancel_sorry_title;
    public static int sorryDescription = com.ralvidor.connect.R.string.cancel_sorry_description;
    public static int sorryAction = com.ralvidor.connect.R.string.cancel_sorry_action;
    public static int animationTitle = com.ralvidor.connect.R.string.switch_animation_title;
    public static int animationSubtitle = com.ralvidor.connect.R.string.switch_animation_subtitle;
    public static int locationTitle = com.ralvidor.connect.R.string.intro_location_title;
    public static int locationCaption = com.ralvidor.connect.R.string.intro_location_caption;
    public static int privacyTitle = com.ralvidor.connect.R.string.intro_privacy_title;
    public static int captionSelectOptions = com.ralvidor.connect.R.string.intro_caption_select_options;
    public static int contentTitle = com.ralvidor.connect.R.string.intro_content_title;
    public static int securityTitle = com.ralvidor.connect.R.string.intro_security_title;
    public static int optionChangeLocation = com.ralvidor.connect.R.string.intro_option_change_location;
    public static int optionStayPrivateOnline = com.ralvidor.connect.R.string.intro_option_stay_private_online;
    public static int optionStaySafeOnPublicWifi = com.ralvidor.connect.R.string.intro_option_stay_safe_on_public_wifi;
    public static int optionBeingTrackedByWebsites = com.ralvidor.connect.R.string.intro_option_being_tracked_by_websites;
    public static int optionHidingActivityFromIsp = com.ralvidor.connect.R.string.intro_option_hiding_activity_from_isp;
    public static int optionProtectingPersonalData = com.ralvidor.connect.R.string.intro_option_protecting_personal_data;
    public static int optionPreventTracking = com.ralvidor.connect.R.string.intro_option_prevent_tracking;
    public static int optionAccessBlockedContent = com.ralvidor.connect.R.string.intro_option_access_blocked_content;
    public static int optionLocationBasedOffers = com.ralvidor.connect.R.string.intro_option_location_based_offers;
    public static int optionAdultContent = com.ralvidor.connect.R.string.intro_option_adult_content;
    public static int optionHackersStealingInfo = com.ralvidor.connect.R.string.intro_option_hackers_stealing_info;
    public static int optionUnsecuredNetworks = com.ralvidor.connect.R.string.intro_option_unsecured_networks;
    public static int optionMalwareOrViruses = com.ralvidor.connect.R.string.intro_option_malware_or_viruses;
    public static int subtitleFormat = com.ralvidor.connect.R.string.intro_question_number;
    public static int result_map_footer = com.ralvidor.connect.R.string.result_map_footer;
    public static int result_map_title_first = com.ralvidor.connect.R.string.result_map_title_first;
    public static int result_map_title_second = com.ralvidor.connect.R.string.result_map_title_second;
    public static int result_map_title_third = com.ralvidor.connect.R.string.result_map_title_third;
    public static int result_map_title_final = com.ralvidor.connect.R.string.result_map_title_final;
    public static int result_map_text_default = com.ralvidor.connect.R.string.result_map_text_default;
    public static int result_map_subtitle_second = com.ralvidor.connect.R.string.result_map_subtitle_second;

    // ======== The TV splash's messages ========
    public static int permissionRationale = com.ralvidor.connect.R.string.tv_permission_rationale;
    public static int successMessage = com.ralvidor.connect.R.string.tv_success;
    public static int failureMessage = com.ralvidor.connect.R.string.tv_failure;

    // ======== The paywalls ========
    public static int blurButtonLabel = com.ralvidor.connect.R.string.paywall_blur_button;
    public static int discountBadge = com.ralvidor.connect.R.string.paywall_discount_badge;
    public static int pricePerPeriod = com.ralvidor.connect.R.string.paywall_price_per_period;
    public static int chooseFreeTrialTitle = com.ralvidor.connect.R.string.paywall_choose_free_trial;
    public static int fullAccessTitle = com.ralvidor.connect.R.string.paywall_full_access_title;
    public static int fullAccessFeatureOne = com.ralvidor.connect.R.string.paywall_full_access_feature_one;
    public static int fullAccessFeatureTwo = com.ralvidor.connect.R.string.paywall_full_access_feature_two;
    public static int fullAccessFeatureThree = com.ralvidor.connect.R.string.paywall_full_access_feature_three;
    public static int fullAccessFeatureFour = com.ralvidor.connect.R.string.paywall_full_access_feature_four;
    public static int productHeader = com.ralvidor.connect.R.string.paywall_product_header;
    public static int discountLabel = com.ralvidor.connect.R.string.paywall_discount_label;
    public static int productPeriod = com.ralvidor.connect.R.string.paywall_product_period;
    public static int productCaption = com.ralvidor.connect.R.string.paywall_product_caption;
    public static int centralProductSubtitle = com.ralvidor.connect.R.string.paywall_central_product_subtitle;
    public static int thirdProductSubtitle = com.ralvidor.connect.R.string.paywall_third_product_subtitle;
    public static int securedByPlayStore = com.ralvidor.connect.R.string.paywall_secured_by_play_store;
    public static int continueButtonText = com.ralvidor.connect.R.string.paywall_continue;
    public static int bannerText = com.ralvidor.connect.R.string.paywall_banner_text;

    // ======== The switch to the annual plan ========
    public static int annualPriceText = com.ralvidor.connect.R.string.switch_annual_price;
    public static int counterBadge = com.ralvidor.connect.R.string.switch_annual_counter_badge;
    public static int counterTitle = com.ralvidor.connect.R.string.switch_annual_counter_title;
    public static int currentPlanTitle = com.ralvidor.connect.R.string.switch_annual_current_plan;
    public static int discountTitle = com.ralvidor.connect.R.string.switch_annual_discount_title;
    public static int featuresTitle = com.ralvidor.connect.R.string.switch_annual_features_title;
    public static int firstFeature = com.ralvidor.connect.R.string.switch_annual_feature_one;
    public static int secondFeature = com.ralvidor.connect.R.string.switch_annual_feature_two;
    public static int thirdFeature = com.ralvidor.connect.R.string.switch_annual_feature_three;
    public static int primaryButtonText = com.ralvidor.connect.R.string.switch_annual_primary;
    public static int secondaryButtonText = com.ralvidor.connect.R.string.switch_annual_secondary;
    public static int weeklyPriceText = com.ralvidor.connect.R.string.switch_annual_weekly_price;

    // ======== Breach alert ========
    public static int breach_alert_title = com.ralvidor.connect.R.string.breach_alert_title;
    public static int breach_alert_subtitle = com.ralvidor.connect.R.string.breach_alert_subtitle;
    public static int breach_alert_card_title = com.ralvidor.connect.R.string.breach_alert_card_title;
    public static int breach_alert_card_description = com.ralvidor.connect.R.string.breach_alert_card_description;
    public static int breach_alert_feature_first = com.ralvidor.connect.R.string.breach_alert_feature_first;
    public static int breach_alert_feature_second = com.ralvidor.connect.R.string.breach_alert_feature_second;
    public static int breach_alert_feature_third = com.ralvidor.connect.R.string.breach_alert_feature_third;
    public static int breach_alert_price_format = com.ralvidor.connect.R.string.breach_alert_price_format;
    public static int breach_alert_subscribe = com.ralvidor.connect.R.string.breach_alert_subscribe;
    public static int sign_in_required_title = com.ralvidor.connect.R.string.sign_in_required_title;
    public static int sign_in_required_message = com.ralvidor.connect.R.string.sign_in_required_message;
    public static int sign_in_action = com.ralvidor.connect.R.string.sign_in;
    public static int no_internet_connection = com.ralvidor.connect.R.string.no_internet_connection;
    public static int support_title = com.ralvidor.connect.R.string.support_title;
    public static int support_request_description = com.ralvidor.connect.R.string.account_support_description;
    public static int support_message = com.ralvidor.connect.R.string.account_support_description;
    public static int guestDialogTitle = com.ralvidor.connect.R.string.guest_dialog_title;
    public static int guestDialogMessage = com.ralvidor.connect.R.string.guest_dialog_message;
    public static int guestDialogConfirm = com.ralvidor.connect.R.string.guest_dialog_confirm;
    /** The breach-alert page on the account site, which its content screen opens, and the screen's title. */
    public static int webViewTitle = com.ralvidor.connect.R.string.breach_alert_web_path;
    public static int webViewSubtitle = com.ralvidor.connect.R.string.breach_alert_web_title;

    // ======== Antivirus bundle paywall (res/values/strings_antivirus_bundle.xml) ========
    public static int subscriptionTitle = com.ralvidor.connect.R.string.antivirus_bundle_title;
    public static int subscriptionSubtitle = com.ralvidor.connect.R.string.antivirus_bundle_subtitle;
    public static int planTitle = com.ralvidor.connect.R.string.antivirus_bundle_plan_title;
    public static int planDescription = com.ralvidor.connect.R.string.antivirus_bundle_plan_description;
    public static int planFeature1 = com.ralvidor.connect.R.string.antivirus_bundle_feature_scan;
    public static int planFeature2 = com.ralvidor.connect.R.string.antivirus_bundle_feature_real_time;
    public static int planFeature3 = com.ralvidor.connect.R.string.antivirus_bundle_feature_devices;
    public static int priceFormat = com.ralvidor.connect.R.string.antivirus_bundle_price_format;
    public static int subscribeButton = com.ralvidor.connect.R.string.antivirus_bundle_subscribe;
    public static int webHeaderTitle = com.ralvidor.connect.R.string.antivirus_bundle_web_header_title;
    public static int webHeaderBadge = com.ralvidor.connect.R.string.antivirus_bundle_web_header_badge;
    public static int webTitle = com.ralvidor.connect.R.string.antivirus_bundle_web_title;
    public static int webButton = com.ralvidor.connect.R.string.antivirus_bundle_web_button;
    // The thank-you screen after the purchase (antivirus/thankyou).
    public static int talleVikTitle = com.ralvidor.connect.R.string.antivirus_thank_you_title;
    public static int talleVikDescription = com.ralvidor.connect.R.string.antivirus_thank_you_description;
    public static int talleVikButton = com.ralvidor.connect.R.string.antivirus_thank_you_button;
    // The scanning screen's button under the scan, shown while it runs (scanning/screen): it stops the scan.
    public static int buttonText = com.ralvidor.connect.R.string.cancelScanPositiveButton;

    // ======== App settings (res/values/strings_settings.xml) ========
    public static int Settings = com.ralvidor.connect.R.string.app_settings_title;
    public static int Theme = com.ralvidor.connect.R.string.theme_selector_title;
    public static int ThemeSystem = com.ralvidor.connect.R.string.theme_auto;
    public static int Language = com.ralvidor.connect.R.string.languages_title;
    public static int SectionTitle = com.ralvidor.connect.R.string.app_data_title;
    public static int RestoreSettings = com.ralvidor.connect.R.string.restore_settings;
    public static int Restore = com.ralvidor.connect.R.string.restore;
    public static int VersionFormat = com.ralvidor.connect.R.string.version_format;
    public static int Copied = com.ralvidor.connect.R.string.copied;

    // ======== AI chat's premium screen ========
    public static int premium_title = com.ralvidor.connect.R.string.ai_chat_premium_title;
    public static int premium_benefit_1 = com.ralvidor.connect.R.string.ai_chat_premium_benefit_1;
    public static int premium_benefit_2 = com.ralvidor.connect.R.string.ai_chat_premium_benefit_2;
    public static int premium_benefit_3 = com.ralvidor.connect.R.string.ai_chat_premium_benefit_3;
    public static int premium_benefit_4 = com.ralvidor.connect.R.string.ai_chat_premium_benefit_4;
    public static int premium_benefit_5 = com.ralvidor.connect.R.string.ai_chat_premium_benefit_5;
    public static int premium_benefit_6 = com.ralvidor.connect.R.string.ai_chat_premium_benefit_6;
    public static int premium_price_format = com.ralvidor.connect.R.string.ai_chat_premium_price_format;
    public static int premium_button = com.ralvidor.connect.R.string.ai_chat_premium_button;
    public static int purchase_unavailable_error = com.ralvidor.connect.R.string.purchase_unavailable_error;
    // The debug panel's titles.
    public static int debugPanelTitle = com.ralvidor.connect.R.string.debug_panel_title;
    public static int rootDevApiTitle = com.ralvidor.connect.R.string.root_dev_api_title;
    public static int remoteConfigsTitle = com.ralvidor.connect.R.string.remote_configs_title;
    public static int networkLoggingTitle = com.ralvidor.connect.R.string.network_logging_title;
    public static int logging_level_none = com.ralvidor.connect.R.string.logging_level_none;
    public static int logging_level_basic = com.ralvidor.connect.R.string.logging_level_basic;
    public static int logging_level_headers = com.ralvidor.connect.R.string.logging_level_headers;
    public static int logging_level_body = com.ralvidor.connect.R.string.logging_level_body;
    public static int logging_level_assert = com.ralvidor.connect.R.string.logging_level_assert;
    public static int logging_level_verbose = com.ralvidor.connect.R.string.logging_level_verbose;
    public static int logging_level_info = com.ralvidor.connect.R.string.logging_level_info;
    public static int logging_level_debug = com.ralvidor.connect.R.string.logging_level_debug;
    public static int logging_level_warn = com.ralvidor.connect.R.string.logging_level_warn;
    public static int logging_level_error = com.ralvidor.connect.R.string.logging_level_error;
    public static int systemLoggingTitle = com.ralvidor.connect.R.string.system_logging_title;
    public static int ipConnectTitle = com.ralvidor.connect.R.string.ip_connect_title;
    public static int subscriptionConfigsTitle = com.ralvidor.connect.R.string.subscription_configs_title;
    public static int shieldSubscriptionConfigsTitle = com.ralvidor.connect.R.string.shield_subscription_configs_title;
    public static int debugSubscriptionTitle = com.ralvidor.connect.R.string.subscription_configs_title;
    public static int debugSubscriptionPlan1 = com.ralvidor.connect.R.string.debug_subscription_plan_1;
    public static int debugSubscriptionPlan2 = com.ralvidor.connect.R.string.debug_subscription_plan_2;
    public static int debugSubscriptionPlan3 = com.ralvidor.connect.R.string.debug_subscription_plan_3;
    public static int debugSubscriptionPlan4 = com.ralvidor.connect.R.string.debug_subscription_plan_4;
    public static int debugSubscriptionPlan5 = com.ralvidor.connect.R.string.debug_subscription_plan_5;
    public static int debugSubscriptionPlan6 = com.ralvidor.connect.R.string.debug_subscription_plan_6;
    public static int debugSubscriptionPlan7 = com.ralvidor.connect.R.string.debug_subscription_plan_7;
    public static int debugSubscriptionPlan8 = com.ralvidor.connect.R.string.debug_subscription_plan_8;
    public static int debugSubscriptionPlan9 = com.ralvidor.connect.R.string.debug_subscription_plan_9;
    public static int debugSubscriptionPlan10 = com.ralvidor.connect.R.string.debug_subscription_plan_10;
    public static int debugPanelShieldSubscriptionTitle = com.ralvidor.connect.R.string.shield_subscription_configs_title;
    public static int debugPanelShieldSubscribed = com.ralvidor.connect.R.string.debug_shield_subscribed;
    public static int debugPanelShieldTier1 = com.ralvidor.connect.R.string.debug_shield_tier_1;
    public static int debugPanelShieldTier2 = com.ralvidor.connect.R.string.debug_shield_tier_2;
    public static int debugPanelShieldTier3 = com.ralvidor.connect.R.string.debug_shield_tier_3;
    public static int debugPanelShieldTier4 = com.ralvidor.connect.R.string.debug_shield_tier_4;
    public static int debugPanelShieldTier5 = com.ralvidor.connect.R.string.debug_shield_tier_5;
    public static int debugPanelShieldTier6 = com.ralvidor.connect.R.string.debug_shield_tier_6;
    public static int debugPanelShieldTier7 = com.ralvidor.connect.R.string.debug_shield_tier_7;
    public static int debugPanelShieldTier8 = com.ralvidor.connect.R.string.debug_shield_tier_8;
    public static int resetDebugStateTitle = com.ralvidor.connect.R.string.reset_debug_state_title;
    public static int syleViaTitle = com.ralvidor.connect.R.string.sylevia_title;
    public static int afLinkTitle = com.ralvidor.connect.R.string.af_link_title;
    public static int debugElbeRexTitle = com.ralvidor.connect.R.string.debug_elbe_rex_title;
    public static int storyBookTitle = com.ralvidor.connect.R.string.story_book_title;
    public static int freemiumModeTitle = com.ralvidor.connect.R.string.freemium_mode_title;
    public static int optimalLocation = com.ralvidor.connect.R.string.optimal_location;
    public static int autoConnectDefaultOption = com.ralvidor.connect.R.string.optimal_location;
    public static int quickActionTitle = com.ralvidor.connect.R.string.tv_quick_action_title;
    public static int recentlyTitle = com.ralvidor.connect.R.string.tv_recently_title;
    public static int accountExpiresOn = com.ralvidor.connect.R.string.tv_account_expires_on;
    public static int accountNoExpiry = com.ralvidor.connect.R.string.tv_account_no_expiry;
    public static int myAccountUrl = com.ralvidor.connect.R.string.tv_url_my_account;
    public static int countOneDefaultMode = com.ralvidor.connect.R.string.tv_count_one_default_mode;
    public static int countManyDefaultMode = com.ralvidor.connect.R.string.tv_count_many_default_mode;
    public static int countOneOtherMode = com.ralvidor.connect.R.string.tv_count_one_other_mode;
    public static int countManyOtherMode = com.ralvidor.connect.R.string.tv_count_many_other_mode;
    public static int restartAppTitle = com.ralvidor.connect.R.string.restart_app_title;
    // ======== Mock location (res/values/strings_mockgps.xml) ========
    public static int favorites_title = com.ralvidor.connect.R.string.mock_gps_favorites_title;
    public static int invalidCoordinates = com.ralvidor.connect.R.string.mock_gps_invalid_coordinates;
    public static int coordinatesGuide = com.ralvidor.connect.R.string.mock_gps_coordinates_guide;
    public static int setupDescriptionTitle = com.ralvidor.connect.R.string.mock_gps_setup_description_title;
    public static int stepOnePartOne = com.ralvidor.connect.R.string.mock_gps_step_one_part_one;
    public static int stepOnePartTwo = com.ralvidor.connect.R.string.mock_gps_step_one_part_two;
    public static int stepOnePartThree = com.ralvidor.connect.R.string.mock_gps_step_one_part_three;
    public static int stepOnePartFour = com.ralvidor.connect.R.string.mock_gps_step_one_part_four;
    public static int stepTwoPartOne = com.ralvidor.connect.R.string.mock_gps_step_two_part_one;
    public static int stepTwoPartTwo = com.ralvidor.connect.R.string.mock_gps_step_two_part_two;
    public static int sharedStepText = com.ralvidor.connect.R.string.mock_gps_shared_step_text;
    public static int stepThreePartOne = com.ralvidor.connect.R.string.mock_gps_step_three_part_one;
    public static int stepThreePartTwo = com.ralvidor.connect.R.string.mock_gps_step_three_part_two;
    public static int stepThreePartThree = com.ralvidor.connect.R.string.mock_gps_step_three_part_three;
    public static int stepThreePartFour = com.ralvidor.connect.R.string.mock_gps_step_three_part_four;
    public static int setupDescriptionButton = com.ralvidor.connect.R.string.mock_gps_setup_description_button;
    // The antivirus app picker's texts (apps/select).
    public static int title = com.ralvidor.connect.R.string.select_apps_title;
    public static int header = com.ralvidor.connect.R.string.select_apps_header;
    public static int searchHint = com.ralvidor.connect.R.string.select_apps_search_hint;
    public static int selectAll = com.ralvidor.connect.R.string.select_apps_select_all;
    public static int empty = com.ralvidor.connect.R.string.select_apps_empty;
    public static int noneSelected = com.ralvidor.connect.R.string.select_apps_none_selected;
    public static int selectionSummary = com.ralvidor.connect.R.string.select_apps_summary;
    public static int done = com.ralvidor.connect.R.string.select_apps_done;
    // The mock-location map's texts (app/gps/ui).
    public static int notFavoriteTitle = com.ralvidor.connect.R.string.not_favorite_title;
    public static int needChangeLocationTitle = com.ralvidor.connect.R.string.need_change_location_title;
    public static int needChangeLocationMessage = com.ralvidor.connect.R.string.need_change_location_message;
    public static int needChangeLocationPrimaryButton = com.ralvidor.connect.R.string.need_change_location_primary;
    public static int needChangeLocationSecondaryButton = com.ralvidor.connect.R.string.need_change_location_secondary;
    public static int title1LightLocation = com.ralvidor.connect.R.string.tooltip_title_location;
    public static int tooltipBullet = com.ralvidor.connect.R.string.tooltip_bullet;
    public static int tooltipStepOne = com.ralvidor.connect.R.string.tooltip_step_one;
    public static int tooltipStepTwo = com.ralvidor.connect.R.string.tooltip_step_two;
    public static int tooltipStepThree = com.ralvidor.connect.R.string.tooltip_step_three;
    public static int titleSelectLocation = com.ralvidor.connect.R.string.title_select_location;
}
