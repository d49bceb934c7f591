package com.adventnet.nms.topodb;

/** Stand-in for the server's topology database server: the site id of this server, set by its start. */
public class DBServer {

    public static DBServer topodb = new DBServer();

    public long siteID;

    public long getSiteID() {
        return siteID;
    }
}
