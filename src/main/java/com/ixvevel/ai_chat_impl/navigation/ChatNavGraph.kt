/*
 * Registers one Chat route whose content is delegated to AiChatBottomNavigationComposables, and
 * exposes a provider that yields that route.
 */
package com.ixvevel.ai_chat_impl.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import navgraph.NavGraphRegistrar
import aichat.AiChatNavigationApi
import app.navigation2.NavTypeProvider

class ChatNavGraph :
	NavGraphRegistrar, AiChatNavigationApi {
	override fun registerDestinations(
		navGraphBuilder: NavGraphBuilder,
		navController: NavController,
		modifier: Modifier
	) {
		navGraphBuilder.composable<Chat> {
			// Passes the composable's animation scope and back stack entry straight through.
			AiChatBottomNavigationComposables.composable(this, it)
		}
	}

	/**
	 * Unlike AiChatNavigation, a new provider is created on each call.
	 */
	override fun navTypeProvider() = NavTypeProvider {
		Chat
	}
}
