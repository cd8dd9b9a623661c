/*
 * Builds a request for one receipt ID and its fulfillment result, and hands a_2 a one-element set
 * holding that ID along with the result's text. The hook a() does nothing. The hook b() runs only
 * when the result is FULFILLED or UNAVAILABLE. It looks up a user ID for the receipt, and if one
 * is found it calls a_() on an f.b_2 built from this request and that user, then calls
 * a(receiptId) on the same c.a_2 singleton.
 */
package com.amazon.device.iap.internal.b.g;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.i_2;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import java.util.HashSet;
import java.util.Set;

public final class b_2 extends e_2
{
    private final String a;
    private final FulfillmentResult b;

    public b_2(final RequestId requestId, final String receiptId, final FulfillmentResult result)
    {
        super(requestId);

        // The set holds only this receipt ID, so a_2 is handed exactly one ID per request.
        final Set<String> receiptIds = new HashSet<>();
        receiptIds.add(receiptId);
        this.a = receiptId;
        this.b = result;
        this.a(new a_2(this, receiptIds, result.toString()));
    }

    @Override
    public void a()
    {
    }

    @Override
    public void b()
    {
        // Only a finished fulfillment releases the stored pending entry
        if (FulfillmentResult.FULFILLED == b ||
            FulfillmentResult.UNAVAILABLE == b)
        {
            String userId = com.amazon.device.iap.internal.c.a_2.a().c(a);
            // With no stored user ID nothing is sent and the c.a_2 entry is left as it was.
            if (userId != null)
            {
                ((i_2) new com.amazon.device.iap.internal.b.f.b_2(this, userId)).a_();
                com.amazon.device.iap.internal.c.a_2.a().a(a);
            }
        }
    }
}
