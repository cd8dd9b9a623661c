/*
 * Four mutable flags, all false by default, for activity, application, action and service names.
 */
package com.brarilia.renrero.internal.apktool

data class AndroidManifestHasRandomStrings(
    var activityName: Boolean = false,
    var applicationName: Boolean = false,
    var actionName: Boolean = false,
    var serviceName: Boolean = false
)
