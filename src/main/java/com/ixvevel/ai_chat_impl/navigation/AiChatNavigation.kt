package com.ixvevel.ai_chat_impl.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import kotlinx.serialization.Serializable
import aichat.AiChatNavigationApi
import navgraph.AiChatNavigationContract
import app.navigation2.NavTypeProvider

class AiChatNavigation :
	AiChatNavigationContract, AiChatNavigationApi {
	/**
	 * Nested, so its serial name differs from the package-level Chat and does not clash with it.
	 */
	@Serializable
	private object Chat

	@Serializable
	private object Premium

	/**
	 * Created once, so every chatProvider or premiumProvider call returns the same instance.
	 */
	private val destinationTypeProvider =
		NavTypeProvider { Chat }

	private val premiumDestinationTypeProvider =
		NavTypeProvider { Premium }

	override fun registerDestinations(
		navGraphBuilder: NavGraphBuilder,
		navController: NavController,
		modifier: Modifier
	) {
		// not built yet (app/chat2/AiChatViewModel.kt, aichat/premium/ChatPremiumScreen.kt):
		// navGraphBuilder.composable<Chat>(content = AiChatNavigationComposables.NavigationLambda)
		// navGraphBuilder.composable<Premium>(content = AiChatNavigationComposables.ChatNavigationLambda)
	}

	override fun premiumProvider(): NavTypeProvider =
		premiumDestinationTypeProvider

	override fun chatProvider(): NavTypeProvider =
		destinationTypeProvider
}
