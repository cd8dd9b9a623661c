/*
 * Reads a binary Android manifest stream through ResXmlParser and fills a ManifestInfo with
 * version, package, SDK levels, a device-admin permission flag, the launcher and main activities,
 * and ApkNative.isRandomString flags for application, activity, service and action names. A custom
 * coercer turns every typed attribute value into a string before the parse loop reads it. One pass
 * tracks nesting with four boolean scope flags. A single reused ActivityInfo collects the current
 * activity's name, enabled state and intent-filter flags, which are judged and cleared at each
 * intent-filter end tag. Fallback names gathered on the way fill the main and launcher activity
 * only when no filter set them.
 */
package com.brarilia.renrero.internal.apktool

import android.util.TypedValue
import axml.BaseValueCoercer
import axml.ResXmlParser
import engine.ApkNative
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

internal object AndroidManifestParser {

    /**
     * Consumes the stream in one forward pull loop and returns a new ManifestInfo. Fields whose
     * tags or attributes never appear are left as ManifestInfo sets them.
     */
    fun parse(stream: InputStream): ManifestInfo {
        val manifestInfo = ManifestInfo()

        val parser = ResXmlParser(stream)
        var event = parser.eventType
        // Must be in place before any attribute is read, because every getAttributeValue call in
        // the loop goes through this coercer.
        parser.setValueCoercer(ValueCoercer())

        // Fallback names applied after the loop; an empty string means none was found.
        var launcherActivityName = ""
        var leanbackLauncherActivityName = ""

        // A nested tag is only handled while its parent flag is set, so an "action" outside an
        // intent-filter, or a second "manifest" tag, is ignored.
        var manifestScope = false
        var applicationScope = false
        var activityScope = false
        var intentFilterScope = false

        // Activities do not nest, so one instance holds the current activity; reset() and
        // clearFlags() return it to defaults between uses.
        val activityInfo = ActivityInfo()

        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    if (!manifestScope && parser.name == "manifest") {
                        val attrs = parser.attributeCount
                        for (i in 0 until attrs) {
                            when {
                                parser.hasAttribute(i, android.R.attr.versionCode, "versionCode") -> manifestInfo.setVersionCode(parser.getAttributeIntValue(i, -1))
                                parser.hasAttribute(i, android.R.attr.versionName, "versionName") -> manifestInfo.setVersionName(parser.getAttributeValue(i))
                                parser.hasAttribute(i, android.R.attr.packageNames, "package") -> manifestInfo.setPackageName(parser.getAttributeValue(i))
                                // If uses-sdk later carries targetSdkVersion, that setter is
                                // called again with the later value.
                                parser.hasAttribute(i, name = "platformBuildVersionCode") -> manifestInfo.setTargetSdkVersion(parser.getAttributeIntValue(i, -1))
                            }
                        }
                        manifestScope = true
                    } else if (manifestScope && parser.name == "uses-sdk") {
                        val attrs = parser.attributeCount
                        for (i in 0 until attrs) {
                            when {
                                parser.hasAttribute(i, android.R.attr.minSdkVersion, "minSdkVersion") -> manifestInfo.setMinSdkVersion(parser.getAttributeIntValue(i, -1))
                                parser.hasAttribute(i, android.R.attr.targetSdkVersion, "targetSdkVersion") -> manifestInfo.setTargetSdkVersion(parser.getAttributeIntValue(i, -1))
                            }
                        }
                    } else if (manifestScope && parser.name == "uses-permission") {
                        val attrs = parser.attributeCount
                        for (i in 0 until attrs) {
                            when {
                                parser.hasAttribute(i, android.R.attr.name, "name") -> {
                                    // Only this one permission is recorded; every other
                                    // uses-permission entry is skipped.
                                    if (parser.getAttributeValue(i) == "android.permission.BIND_DEVICE_ADMIN") {
                                        manifestInfo.getPermissionInfo().setBindDeviceAdmin(true)
                                    }
                                }
                            }
                        }
                    } else if (manifestScope && parser.name == "application") {
                        val attrs = parser.attributeCount
                        for (i in 0 until attrs) {
                            when {
                                parser.hasAttribute(i, android.R.attr.name, "name") -> {
                                    // Names are checked only while hasRandomApplicationName()
                                    // returns false, so once it reports true, later names are not
                                    // checked.
                                    if (!manifestInfo.getRandomNameInfo().hasRandomApplicationName())
                                        manifestInfo.getRandomNameInfo().setRandomApplicationName(isRandomString(parser.getAttributeValue(i)))
                                }
                            }
                        }
                        applicationScope = true
                    } else if (applicationScope && (parser.name == "activity" || parser.name == "activity-alias")) {
                        val attrs = parser.attributeCount
                        for (i in 0 until attrs) {
                            when {
                                parser.hasAttribute(i, android.R.attr.name, "name") -> {
                                    val activityName = parser.getAttributeValue(i)
                                    if (!manifestInfo.getRandomNameInfo().hasRandomActivityName())
                                        manifestInfo.getRandomNameInfo().setRandomActivityName(isRandomString(activityName))

                                    activityInfo.name = activityName
                                }
                                // Boolean attributes reach here as text from the coercer, so only
                                // the exact text "true" enables the activity.
                                parser.hasAttribute(i, android.R.attr.enabled, "enabled") -> activityInfo.enabled = parser.getAttributeValue(i) == "true"
                                // The alias target becomes the fallback main-activity candidate,
                                // but a later enabled HOME or DEFAULT filter overwrites it.
                                parser.hasAttribute(i, android.R.attr.targetActivity, "targetActivity") -> launcherActivityName = parser.getAttributeValue(i)
                            }
                        }
                        activityScope = true
                    } else if (applicationScope && parser.name == "service") {
                        val attrs = parser.attributeCount
                        for (i in 0 until attrs) {
                            when {
                                parser.hasAttribute(i, android.R.attr.name, "name") -> {
                                    if (!manifestInfo.getRandomNameInfo().hasRandomServiceName())
                                        manifestInfo.getRandomNameInfo().setRandomServiceName(isRandomString(parser.getAttributeValue(i)))
                                }
                            }
                        }
                    } else if (activityScope && parser.name == "intent-filter") {
                        // No attributes of the intent-filter itself are read; it only opens the
                        // scope for action and category.
                        intentFilterScope = true
                    } else if (intentFilterScope && parser.name == "action") {
                        val attrs = parser.attributeCount
                        for (i in 0 until attrs) {
                            // Every attribute value of the tag is compared, not only its name
                            // attribute, so any value other than MAIN feeds the random-action
                            // check.
                            val actionName = parser.getAttributeValue(i)
                            if (actionName == "android.intent.action.MAIN") {
                                activityInfo.actionMain = true
                            } else {
                                if (!manifestInfo.getRandomNameInfo().hasRandomActionName())
                                    manifestInfo.getRandomNameInfo().setRandomActionName(isRandomString(actionName))
                            }
                        }
                    } else if (intentFilterScope && parser.name == "category") {
                        val attrs = parser.attributeCount
                        for (i in 0 until attrs) {
                            // As with action, each attribute value is matched against the four
                            // categories; unknown categories change nothing.
                            when (parser.getAttributeValue(i)) {
                                "android.intent.category.HOME" -> activityInfo.categoryHome = true
                                "android.intent.category.DEFAULT" -> activityInfo.categoryDefault = true
                                "android.intent.category.LAUNCHER" -> activityInfo.categoryLauncher = true
                                "android.intent.category.LEANBACK_LAUNCHER" -> activityInfo.leanbackLauncher = true
                            }
                        }
                    }
                }
                // A scope closes only when its flag is set and the tag name matches, so unrelated
                // end tags leave the state alone.
                XmlPullParser.END_TAG -> {
                    when {
                        manifestScope && parser.name == "manifest" -> manifestScope = false
                        applicationScope && parser.name == "application" -> applicationScope = false
                        activityScope && (parser.name == "activity" || parser.name == "activity-alias") -> {
                            // reset() also restores enabled to true, so the next activity starts
                            // enabled unless it says otherwise.
                            activityInfo.reset()
                            activityScope = false
                        }
                        // Decides the result for the filter just closed. Example: an enabled
                        // activity "A" with MAIN and LAUNCHER becomes the launcher activity if
                        // none is set yet. With MAIN and DEFAULT it becomes the main activity if
                        // none is set. With DEFAULT but no MAIN it is only stored as the fallback
                        // candidate. A disabled activity contributes nothing.
                        intentFilterScope && parser.name == "intent-filter" -> {
                            if (activityInfo.enabled) {
                                if (manifestInfo.getLauncherActivity().isNullOrEmpty() && activityInfo.categoryLauncher && activityInfo.actionMain) {
                                    manifestInfo.setLauncherActivity(activityInfo.name)
                                }
                                if (manifestInfo.getMainActivity().isNullOrEmpty() && (activityInfo.categoryHome || activityInfo.categoryDefault) && activityInfo.actionMain) {
                                    manifestInfo.setMainActivity(activityInfo.name)
                                }

                                // Later matches overwrite earlier ones here, so the last matching
                                // activity wins the fallback, unlike the first-wins rules above.
                                if (activityInfo.categoryHome || activityInfo.categoryDefault) launcherActivityName = activityInfo.name
                                if (activityInfo.leanbackLauncher && activityInfo.actionMain) leanbackLauncherActivityName = activityInfo.name
                            }
                            // Only the filter flags are cleared; name and enabled stay for a
                            // second intent-filter in the same activity.
                            activityInfo.clearFlags()
                            intentFilterScope = false
                        }
                    }
                }
            }
            event = parser.next()
        }

        // The HOME/DEFAULT candidate fills the main activity, and the leanback candidate fills the
        // launcher activity, each only where the parse left it null or empty.
        if (launcherActivityName.isNotEmpty() && manifestInfo.getMainActivity().isNullOrEmpty())
            manifestInfo.setMainActivity(launcherActivityName)
        if (leanbackLauncherActivityName.isNotEmpty() && manifestInfo.getLauncherActivity().isNullOrEmpty())
            manifestInfo.setLauncherActivity(leanbackLauncherActivityName)
        return manifestInfo
    }

    /**
     * Delegates the decision entirely to ApkNative.
     */
    fun isRandomString(name: String): Boolean = ApkNative.isRandomString(name)

    /**
     * Mutable per-activity state: name and enabled come from the activity tag, the other flags
     * from its current intent-filter.
     */
    private data class ActivityInfo(
            var enabled: Boolean = true,
            var name: String = "",
            var actionMain: Boolean = false,
            var categoryHome: Boolean = false,
            var categoryDefault: Boolean = false,
            var categoryLauncher: Boolean = false,
            var leanbackLauncher: Boolean = false
    ) {
        // Used at activity end; clearFlags() alone is used at intent-filter end.
        fun reset() {
            clearFlags()
            name = ""
            enabled = true
        }

        // Clears the five intent-filter flags, leaving name and enabled as they are.
        fun clearFlags() {
            actionMain = false
            categoryHome = false
            categoryDefault = false
            categoryLauncher = false
            leanbackLauncher = false
        }
    }

    /**
     * String attributes are returned as stored. Other types go through TypedValue.coerceToString,
     * so an integer of type TYPE_INT_DEC with data 5 becomes "5". A null result becomes "", so the
     * parse loop never gets null from this coercer.
     */
    private class ValueCoercer : BaseValueCoercer() {
        override fun coerce(type: Int, data: Int, stringValue: String?, index: Int): String {
            return if (type == TypedValue.TYPE_STRING) {
                stringValue ?: ""
            } else TypedValue.coerceToString(type, data) ?: ""
        }
    }
}
