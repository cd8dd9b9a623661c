package app.subscription.testprobasic

/** The price screen's plan sets: the single set (INIT), or the Pro and Basic sets to switch between. */
enum class PlanType { INIT, PRO, BASIC }
