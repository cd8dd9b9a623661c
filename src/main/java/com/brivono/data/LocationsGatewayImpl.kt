/*
 * Implements LocationsGateway mostly by forwarding each call to RepositoryStore, with one network
 * lookup through RepositoryApi. pullLocationAsset seeds the store: it reads the first cached
 * location page and, when locations or results are missing, loads a bundled file, decrypts it,
 * parses it on the Default dispatcher and saves the payload on the IO dispatcher.
 * observeLocationLists is the only flow transformed here, through ListMappingFlow. Every other
 * observe method returns the store's flow unchanged.
 */
package com.brivono.data

import network.Response
import network.Wrapper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import domain.LocationAsset
import domain.LocationPage
import domain.LocationQuery
import domain.LocationRecord
import domain.LocationsGateway
import base.BaseRepository
import encryption.EncryptionUtilsProvider
import repository.RepositoryApi
import repository.RepositoryStore
import assets.ParseFileAsset
import json.JsonParser

class LocationsGatewayImpl(
    private val repositoryApi: RepositoryApi,
    private val repositoryStore: RepositoryStore,
    private val parseFileAsset: ParseFileAsset,
    private val encryptionUtilsProvider: EncryptionUtilsProvider
) : BaseRepository() ,
    LocationsGateway{
    override suspend fun fetchLocation(identifier: String): Response {
        // The raw API result goes through handleResponse inherited from BaseRepository, so status
        // handling is not done in this class.
        return handleResponse(repositoryApi.getLocation(identifier))
    }

    override suspend fun saveLocationAsset(locationAsset: LocationAsset) {
        return repositoryStore.saveLocationAsset(locationAsset)
    }

    override suspend fun pullLocationAsset(): Unit? {
        // firstOrNull suspends until the page flow emits once, or gives null if the flow completes
        // without emitting. A non-null value that is not a LocationPage makes the cast throw
        // ClassCastException.
        val searchResults=observeLocationPage().firstOrNull() as LocationPage?
        val locationAsset=observeLocationPage().firstOrNull() as LocationPage?
        // Fall back to the bundled, encrypted asset when no page data is cached yet
        if (locationAsset?.locations.isNullOrEmpty() || searchResults?.results.isNullOrEmpty()){
            // The asset is read and decrypted on the caller's dispatcher, before any context
            // switch.
            val file=parseFileAsset.readAsset("zyx.json")
            val decryptData=encryptionUtilsProvider.decrypt("ASSET_DECRYPTION_KEY",file)
            return withContext(Dispatchers.Default) {
                // The anonymous TypeToken subclass keeps the generic argument, so the parser
                // builds Wrapper<LocationAsset> rather than an erased Wrapper.
                val type = object : TypeToken<Wrapper<LocationAsset>>() {}.type
                // The target type is nullable, so a null parse result skips the save below instead
                // of throwing.
                val data = JsonParser.fromJson<Wrapper<LocationAsset>?>(decryptData, type)
                withContext(Dispatchers.IO) {
                    // Only the unwrapped data field is stored. This block's value becomes the
                    // function's result: Unit after a save, null when parsing gave nothing.
                    data?.let { saveLocationAsset(it.data) }
                }
            }
        }
        // Reached when both the locations and the results of the cached page are non-empty;
        // nothing is read or saved.
        return Unit
    }

    override suspend fun insertQuery(locationResponse: LocationQuery) {
        return repositoryStore.insertQuery(locationResponse)
    }

    override fun observeLocations(): Flow<Any?> {
        return repositoryStore.observeLocations()
    }

    override suspend fun updateQuery(locationResponse: LocationQuery) {
        return repositoryStore.updateQuery(locationResponse)
    }

    override fun observeSavedLocations(): Flow<Any?> {
        return repositoryStore.observeSavedLocations()
    }

    override fun observeRecentLocations(): Flow<Any?> {
        return repositoryStore.observeRecentLocations()
    }

    override fun observeQueries(): Flow<Any?> {
        return repositoryStore.observeQueries()
    }

    override fun observeFavorites(): Flow<Any?> {
        return repositoryStore.observeFavorites()
    }

    override fun observeHistory(): Flow<Any?> {
        return repositoryStore.observeHistory()
    }

    override suspend fun deleteById(id: Int) {
        return repositoryStore.deleteById(id)
    }

    override suspend fun deleteQuery(locationAsset: LocationQuery) {
        return repositoryStore.deleteQuery(locationAsset)
    }

    override suspend fun updateFlag(query: String, count: Boolean) {
        return repositoryStore.updateFlag(query, count)
    }

    override fun observeLocationPage(): Flow<Any?> {
        return repositoryStore.observeLocationPage()
    }

    override suspend fun saveAll(data: Map<*, *>) {
        return repositoryStore.saveAll(data)
    }

    override suspend fun saveQuery(locationAsset: LocationQuery) {
        return repositoryStore.saveQuery(locationAsset)
    }

    override suspend fun updateTimestamp(query: Long) {
        return repositoryStore.updateTimestamp(query)
    }

    override fun observeSelected(): Flow<Any?> {
        return repositoryStore.observeSelected()
    }

    override fun observeLocationLists(): Flow<Any?> {
        val upstream = repositoryStore.observeLocationLists()
        // Each list the store emits is mapped by ListMapper on collection; a null emission stays
        // null.
        return ListMappingFlow(upstream)
    }

    override fun observePending(): Flow<Any?> {
        return repositoryStore.observePending()
    }

    override suspend fun saveRecord(data: LocationRecord) {
        return repositoryStore.saveRecord(data)
    }

    override fun observeRecords(): Flow<Any?> {
        return repositoryStore.observeRecords()
    }

    override suspend fun clear() {
        return repositoryStore.clear()
    }
}
