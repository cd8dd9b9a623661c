/*
 * Maps numeric ad provider ids to providers, where one provider can own several ids. For example,
 * fromId(6) gives AD_MOB, and any id no provider lists gives NONE.
 */
package com.ralvidor.connect.advertising;

import java.util.ArrayList;
import java.util.List;

public enum Providers {

    NONE,
    START_APP(4, 5),
    AD_COLONY(2),
    VUNGLE(1),
    AD_MOB(3, 6),
    OUR_BANNER(7);

    private List<Integer> mIds;

    Providers(Integer... args) {
        mIds = new ArrayList<>();

        for(Integer id : args) {
            mIds.add(id);
        }
    }

    public static Providers fromId(int id) {
        for(Providers provider : Providers.values()) {
            if (provider.mIds.contains(id)) {
                return provider;
            }
        }

        return NONE;
    }

}
