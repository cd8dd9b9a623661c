package planflow

/** The mock-location tab's own graph, under the onboarding's name. */
typealias PlanFlow = mocknavigation.MockGpsNavigation
