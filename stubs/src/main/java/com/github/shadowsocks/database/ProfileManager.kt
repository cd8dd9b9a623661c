package com.github.shadowsocks.database

/**
 * Stand-in for shadowsocks-android's profile store (not here): keeps the profiles in memory and
 * gives each new one the next id.
 */
object ProfileManager {
    private val profiles = mutableMapOf<Long, Profile>()

    fun createProfile(profile: Profile): Profile {
        profile.id = (profiles.keys.maxOrNull() ?: 0) + 1
        profiles[profile.id] = profile
        return profile
    }

    fun getProfile(id: Long): Profile? = profiles[id]
}
