package datasource

import kotlinx.coroutines.flow.Flow
import model.AccountInfo

/** Keeps the last slot info of the account. */
interface AccountStore {
    suspend fun saveSlotsInfo(slotsInfo: AccountInfo)
    fun slotsInfo(): Flow<AccountInfo?>
}
