package dao

import kotlinx.coroutines.flow.Flow
import model.LocationIpAddressDB

/** Reads the `location_ip` table of the location database. */
interface LocationDao {
    fun getAll(): Flow<List<LocationIpAddressDB>?>
}
