/*
 * Holds a fixed list of package names for app stores and installer packages, built once when the
 * class initializes. The list is handed out through the singleton INSTANCE and its getInstallers
 * method. The class keeps no other state, and none of its methods change the list.
 */
package installedapps;

import java.util.List;

import kotlin.collections.u_2;

/**
 * Package names of known app stores and package installers.
 */
public final class KnownInstallerStores {
    /**
     * Static fields initialize in textual order, so INSTANCE is created before installers. This
     * causes no problem because the private constructor reads no fields.
     */
    public static final KnownInstallerStores INSTANCE = new KnownInstallerStores();
    /**
     * The literal array is passed to u_2.p, and the result is stored once in this static field for
     * the lifetime of the class.
     */
    private static final List<String> installers = u_2.p(new String[]{
            "cm.aptoide.pt",
            "com.android.vending",
            "com.google.android.packageinstaller",
            "com.android.packageinstaller",
            "com.amazon.venezia",
            "com.apkpure.aegon",
            "com.aurora.store",
            "com.farsitel.bazaar",
            "com.gamefun.apk2u",
            "com.huawei.android.hsf",
            "com.huawei.appmarket",
            "com.huawei.hidisk",
            "com.lenovo.anyshare.gps",
            "com.lge.appbox.installer",
            "com.lge.lginstallservies",
            "com.miui.packageinstaller",
            "com.nearme.gamecenter",
            "com.nemo.vidmate",
            "com.oppo.market",
            "com.qooapp.qoohelper",
            "com.samsung.android.app.omcagent",
            "com.samsung.android.app.updatecenter",
            "com.samsung.android.app.watchmanager",
            "com.samsung.android.scloud",
            "com.samsung.android.spay",
            "com.samsung.android.themecenter",
            "com.samsung.android.themestore",
            "com.samsung.android.timezone.autoupdate_o",
            "com.samsung.android.timezone.updater",
            "com.sec.android.app.samsungapps",
            "com.sec.android.app.sbrowser",
            "com.sec.android.easymover",
            "com.sec.android.preloadinstaller",
            "com.sonyericsson.updatecenter",
            "com.taptap.global",
            "com.telcel.contenedor",
            "com.tencent.android.qqdownloader",
            "com.tmobile.pr.adapt",
            "com.transsnet.store",
            "com.ucmobile.intl",
            "com.uptodown",
            "com.verizon.mips.services",
            "com.vivo.appstore",
            "com.xiaomi.discover",
            "com.xiaomi.market",
            "com.xiaomi.midrop",
            "com.xiaomi.mipicks",
            "de.telekom.tsc",
            "com.vivo.appstore",
            "com.bbk.appstore",
            "ru.vk.store"});

    /**
     * Internal constructor to prevent instantiation of the singleton class.
     */
    private KnownInstallerStores() {
    }

    /**
     * Get the list of known installers
     */
    public final List<String> getInstallers() {
        // Returns the stored field itself on every call, so all callers share one list object.
        return installers;
    }
}
