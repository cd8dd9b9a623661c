package com.brarilia.renrero.plugins

/**
 * Marks a controller that attaches to another controller as a plugin.
 */
@Target(AnnotationTarget.CLASS)
annotation class Plugin
