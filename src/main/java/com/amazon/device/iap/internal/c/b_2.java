/*
 * Keeps one process-wide set of receipt IDs, shared through the static a(). b(id) adds an ID and
 * a(id) removes it, returning whether it was present. Both skip any ID for which d_2.a returns
 * true.
 */
package com.amazon.device.iap.internal.c;

import com.amazon.device.iap.internal.util.d_2;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class b_2
{
    private final static b_2 b = new b_2();
    private final Set<String> a = new ConcurrentSkipListSet<>();

    public boolean a(final String receiptId)
    {
        return (!d_2.a(receiptId) && a.remove(receiptId));
    }

    public void b(final String receiptId)
    {
        if (!d_2.a(receiptId))
        {
            a.add(receiptId);
        }
    }

    public static b_2 a()
    {
        return b;
    }
}
