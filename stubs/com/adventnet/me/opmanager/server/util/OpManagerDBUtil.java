package com.adventnet.me.opmanager.server.util;

/** Stand-in for OpManager's database utilities: there are no business-view users here, so no filter. */
public class OpManagerDBUtil {

    private static final OpManagerDBUtil INSTANCE = new OpManagerDBUtil();

    public static OpManagerDBUtil getInstance() {
        return INSTANCE;
    }

    public String getQueryFilterIfBVUser(String columnName, String userName) {
        return "";
    }
}
