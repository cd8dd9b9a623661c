/*
 * Holds one fixed list of installer package-name strings for app stores, system package installers
 * and other vendor or carrier apps, and exposes it as a single shared value.
 */
package com.brarilia.renrero.internal.db

/**
 * The object is created once, on first access, so the list is built once per process; listOf gives
 * a read-only List, so callers cannot add entries, and a lookup such as contains scans the entries
 * in order and matches whole strings exactly, case included.
 */
internal object InstallerStores {
    // Installer package names of app stores considered known
    val KNOWN_STORES = listOf(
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
        "com.oppo.market" ,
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
        "ru.vk.store"

    )
}
