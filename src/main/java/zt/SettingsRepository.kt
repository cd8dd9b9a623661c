/*
 * Stores user and app settings as key/value pairs in two preference stores and exposes each one as
 * a Flow with a default for unset keys. Per-user values (session flags, saved and selected GPS
 * points) use keys made by appending the user id to a fixed prefix. GPS points are held as one
 * JSON string per user. Each change reads the current array with first(), edits a copy and writes
 * the whole array back.
 */
package zt

import ku.SettingsStore
import app.preferences.PreferenceStore
import app.gps.GpsPoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import app.plans.PlanTier
import app.json.fromJson2
import app.json.toJson2

/**
 * Onboarding state goes to globalPreferences and every other setting goes to preferences.
 */
class SettingsRepository(
    private val preferences: PreferenceStore,
    private val globalPreferences: PreferenceStore,
) : SettingsStore {
    override val deleteFavoritesDialogShown: Flow<Boolean>
        get() = preferences.getBoolean("delete from favorites dialog shown")
            .map { it ?: false }

    override val onboardingShown: Flow<Boolean>
        get() = globalPreferences.getBoolean(IS_ONBOARDING_SHOWN_KEY)
            .map { it ?: false }

    override val addFavoritesDialogShown: Flow<Boolean>
        get() = preferences.getBoolean(ADD_FAVORITES_DIALOG_SHOWN_KEY)
            .map { it ?: false }

    /**
     * Unlike the other flags, this defaults to true, so it reads true until setFirstTimePerInstall
     * writes false.
     */
    override val firstTimePerInstall: Flow<Boolean>
        get() = preferences.getBoolean("first time per install")
            .map { it ?: true }

    override val startDestination: Flow<PlanTier>
        get() = preferences.getString(START_DESTINATION_KEY)
            .map { it?.let { PlanTier.valueOf(it) } ?: PlanTier.PREMIUM }

    override val mainScreenShowCount: Flow<Int>
        get() = preferences.getInt(MAIN_SCREEN_SHOW_COUNT_KEY)
            .map { it ?: 0 }

    override suspend fun setOnboardingShown() {
        globalPreferences.putValue(IS_ONBOARDING_SHOWN_KEY, true)
    }

    override suspend fun setStartDestination(tier: PlanTier) {
        preferences.putValue(START_DESTINATION_KEY, tier.name)
    }

    override suspend fun setAddFavoritesDialogShown() {
        preferences.putValue(ADD_FAVORITES_DIALOG_SHOWN_KEY, true)
    }

    /**
     * The user id is appended directly to the prefix, so userId "42" reads key "first time per
     * session+42".
     */
    override fun firstTimePerSession(userId: String): Flow<Boolean> =
        preferences.getBoolean("$FIRST_TIME_PER_SESSION_KEY$userId")
            .map { it ?: false }

    override suspend fun setDeleteFavoritesDialogShown() {
        preferences.putValue("delete from favorites dialog shown", true)
    }

    override suspend fun incrementMainScreenShowCount() {
        // Takes the current count once (0 when unset) and stores one more, so an unset count
        // becomes 1.
        val currentCount = mainScreenShowCount.first()
        preferences.putValue(
            MAIN_SCREEN_SHOW_COUNT_KEY,
            currentCount + 1,
        )
    }

    override suspend fun setFirstTimePerInstall() {
        preferences.putValue("first time per install", false)
    }

    override suspend fun setFirstTimePerSession(isFirstTime: Boolean, userId: String) {
        preferences.putValue("$FIRST_TIME_PER_SESSION_KEY$userId", isFirstTime)
    }

    override fun savedGpsPoints(userId: String): Flow<Array<GpsPoint>> =
        preferences.getString("saved gps points+$userId")
            .map {
                // A missing key gives an empty array rather than null.
                it?.let { it.fromJson2(Array<GpsPoint>::class.java) as Array<GpsPoint> } ?: arrayOf()
            }

    /**
     * Appends the point at the end without checking whether a point with the same id already
     * exists.
     */
    override suspend fun saveGpsPoint(point: GpsPoint, userId: String) {
        val oldPoints = savedGpsPoints(userId).first()
        if (oldPoints.isEmpty()) {
            saveGpsPoints(arrayOf(point), userId)
        } else {
            val pointsList = oldPoints.toMutableList()
            pointsList.add(point)
            saveGpsPoints(pointsList.toTypedArray(), userId)
        }
    }

    /**
     * Replaces the user's whole stored array with the serialized points.
     */
    private suspend fun saveGpsPoints(points: Array<GpsPoint>, userId: String) {
        preferences.putValue(
            "saved gps points+$userId",
            points.toJson2(),
        )
    }

    /**
     * Emits null while no point has been selected for this user.
     */
    override fun selectedGpsPoint(userId: String): Flow<GpsPoint?> =
        preferences.getString("selected gps point+$userId")
            .map { it?.let { it.fromJson2(GpsPoint::class.java) as GpsPoint } }

    override suspend fun setSelectedGpsPoint(point: GpsPoint, userId: String) {
        preferences.putValue(
            "selected gps point+$userId",
            point.toJson2(),
        )
    }

    /**
     * Deletes every saved point whose id matches. When no id matches, the unchanged list is still
     * written back.
     */
    override suspend fun deleteGpsPoint(id: Int, userId: String) {
        val oldPoints = savedGpsPoints(userId).first()
        // An empty or unset list is left as it is, with no write.
        if (oldPoints.isEmpty()) {
            return
        }
        val pointsList = oldPoints.toMutableList()
        pointsList.removeIf { it.id == id }
        saveGpsPoints(pointsList.toTypedArray(), userId)
    }

    companion object {
        private const val START_DESTINATION_KEY = "start destination"
        private const val ADD_FAVORITES_DIALOG_SHOWN_KEY = "add to favorites dialog shown"
        private const val IS_ONBOARDING_SHOWN_KEY = "is onboarding shown"
        private const val MAIN_SCREEN_SHOW_COUNT_KEY = "main screen show count"
        private const val FIRST_TIME_PER_SESSION_KEY = "first time per session+"
    }

}
