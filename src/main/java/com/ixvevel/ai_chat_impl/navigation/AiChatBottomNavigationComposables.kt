/*
 * Supplies the navigation destination content that shows the AI chat bottom navigation holder when
 * its route is entered.
 */
package com.ixvevel.ai_chat_impl.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

object AiChatBottomNavigationComposables {
    val composable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AiChatBottomNavigationHolder()
    }
}
