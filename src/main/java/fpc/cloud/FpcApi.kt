package fpc.cloud

import b80.w_2
import f80.i_2
import f80.k_2
import f80.o_2
import f80.a_2

/**
 * Posts a batch of detections; the API key travels as the X-BRARILIA-APIKEY header.
 */
interface FpcApi {
    @k_2("Content-Type: application/json")
    @o_2("/api/v1/detection")
    suspend fun sendDetection(@i_2("X-BRARILIA-APIKEY") apiKey: String, @a_2 data: FpcRequestData): w_2<Any>;
}
