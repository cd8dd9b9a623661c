package com.core.network.provider

/** The REST dispatcher factory under the name that the modules of this package use. */
typealias ProviderRestApiDispatcher = network2.ClientFactory
