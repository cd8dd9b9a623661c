package app.plans

/** The mock-location tab's own graph, under the setup steps' name. */
typealias PlansViewModel = mocknavigation.MockGpsNavigation
