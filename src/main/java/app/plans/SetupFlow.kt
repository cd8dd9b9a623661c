package app.plans

/** The mock-location tab's own graph, under the setup description's name. */
typealias SetupFlow = mocknavigation.MockGpsNavigation
