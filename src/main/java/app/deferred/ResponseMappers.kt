package app.deferred

import api.ApiResult
import api.ApiSuccess
import api.BaseResponse
import api.mapResult

/** A plain answer as a success, through [mapper]; the dispatcher turns a failed call into its error. */
inline fun <T, R> T.mapSuspend(mapper: (T) -> R): ApiResult<R> = ApiSuccess(mapper(this))

/** A wrapped answer's data through [mapper] when the server reports success, else its errors. */
inline fun <D : Any, R> BaseResponse<D>.mapData(mapper: (D) -> R): ApiResult<R> = mapResult { mapper(this) }
