/*
 * Holds destination content lambdas for the AI chat graph: one renders the chat screen, the other
 * the premium chat screen.
 */
package com.ixvevel.ai_chat_impl.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.chat2.AiChatScreen
import aichat.premium.ChatPremiumScreen

object AiChatNavigationComposables {
    val composable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AiChatScreen()
    }

    val chatScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ChatPremiumScreen()
    }
}
