/*
 * Server access level, read from JSON as "0" or "1", or from an int through fromType, which
 * returns REGULAR for any unknown value such as 5.
 */
package com.ralvidor.connect.api.models;

import unnamed.JsonName;

public enum ServerType {
    @JsonName(value = "0")
    REGULAR(0),
    @JsonName(value = "1")
    PREMIUM_ONLY(1);
    private int type;

    ServerType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ServerType fromType(int type) {
        for(ServerType serverType : values()) {
            if (type == serverType.getType()) {
                return serverType;
            }
        }
        return REGULAR;
    }
}
