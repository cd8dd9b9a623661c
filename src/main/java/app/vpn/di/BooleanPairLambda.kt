package app.vpn.di

/**
 * Combines two boolean states into a pair.
 */
internal class BooleanPairLambda {
    /**
     * The pair keeps argument order: first, then second. Nothing here suspends.
     */
    suspend fun createPair(first: Boolean, second: Boolean): Pair<Boolean, Boolean> {
        return Pair(first, second)
    }
}
