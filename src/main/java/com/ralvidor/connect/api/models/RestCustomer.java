/*
 * JSON model for the customer type: the "type" value "1" or "2" maps to REGULAR or PREMIUM through
 * the name annotations on the constants.
 */
package com.ralvidor.connect.api.models;

import unnamed.JsonExposed;
import unnamed.JsonName;

public class RestCustomer {

    @JsonName(value = "type")
    @JsonExposed
    private CustomerType customerType;

    public CustomerType getCustomerType() {
        return customerType;
    }

    public enum CustomerType {
        @JsonName(value = "1")
        REGULAR(1),

        @JsonName(value = "2")
        PREMIUM(2);

        private int type;

        CustomerType(int type) {
            this.type = type;
        }
    }
}
