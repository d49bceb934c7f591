package com.me.opmanager.extranet.remote.services.noc;

/** Stand-in for the MSP server's customers: there are no customers here, so no filter. */
public class CustomerHandler {

    private static final CustomerHandler INSTANCE = new CustomerHandler();

    public static CustomerHandler getInstance() {
        return INSTANCE;
    }

    public String getCustomerFilter() {
        return "";
    }

    public String getCustomerFilter(String tableName, Long customerID) {
        return "";
    }
}
