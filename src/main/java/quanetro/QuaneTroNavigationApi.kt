package quanetro

import app.navigation2.FeatureApi

/** The breach-alert feature's graph in the products tab. */
interface QuaneTroNavigationApi : FeatureApi
