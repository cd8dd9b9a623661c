/*
 * Registers the chat and premium screens in a navigation graph, keyed by the serializable Chat and
 * Premium objects, and hands out providers that yield those same objects as navigation targets.
 */
package com.ixvevel.ai_chat_impl.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import kotlinx.serialization.Serializable
import navgraph.AiChatNavigationContract
import aichat.premium.ChatPremiumScreen
import app.navigation2.NavTypeProvider

class AiChatNavigation :
	AiChatNavigationContract {
	@Serializable
	internal object Chat

	@Serializable
	internal object Premium

	/**
	 * Each provider is built once per instance, so chatProvider and premiumProvider return the
	 * same provider object on every call.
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
		navGraphBuilder.composable<Chat>(content = AiChatNavigationComposables.composable)
		// The premium route takes no arguments and ignores its back stack entry.
		navGraphBuilder.composable<Premium> { ChatPremiumScreen() }
	}

	override fun premiumProvider(): NavTypeProvider =
		premiumDestinationTypeProvider

	override fun chatProvider(): NavTypeProvider =
		destinationTypeProvider
}
