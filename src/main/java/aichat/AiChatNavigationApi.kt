package aichat

import app.navigation2.FeatureApi

/** The AI chat feature's graph in the products tab. */
interface AiChatNavigationApi : FeatureApi
