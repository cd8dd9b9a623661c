package nps

import app.nps.NpsState

/**
 * @property state NPS state.
 * @property time Optional time, may be null.
 */
data class RemoveNps(val state: NpsState, val time: Long?)
