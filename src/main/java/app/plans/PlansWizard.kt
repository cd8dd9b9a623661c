package app.plans

/** The mock-location holder's name for the tab's own graph. */
typealias PlansWizard = mocknavigation.MockGpsNavigation
