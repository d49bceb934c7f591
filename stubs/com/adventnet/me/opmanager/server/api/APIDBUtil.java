package com.adventnet.me.opmanager.server.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Properties;

/** Stand-in for OpManager's database utilities: the graphs a device is polled for. */
public class APIDBUtil {

    private static final APIDBUtil INSTANCE = new APIDBUtil();

    public static APIDBUtil getInstance() {
        return INSTANCE;
    }

    /** The graph ids (Long) of the device's polls, each to its poll name. */
    public Properties getGraphIDSAssociatedWithAgent(String agentName) throws Exception {
        Properties graphs = new Properties();
        Iterator<Row> rows = DataAccess.get("PolledData", new Criteria(new Column("PolledData", "AGENT"), agentName, QueryConstants.EQUAL)).getRows("PolledData");
        while (rows.hasNext()) {
            Row row = rows.next();
            graphs.put(row.get("GRAPHID"), row.get("NAME"));
        }
        return graphs;
    }
}
