package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the channel to the central server: it keeps what would be sent, so that a caller can see it. */
public class MonitorNotifier {

    /** The DataObjects, delete criteria and update queries sent, oldest first. */
    public static final List<Object> sent = new ArrayList<>();

    public static void sendData(DataObject data, int moduleID, int operation, int priority) {
        sent.add(data);
    }

    public static void sendDeleteCriteria(Criteria criteria, int moduleID) {
        sent.add(criteria);
    }

    public static void sendUpdateQuery(UpdateQuery query, int moduleID, int priority) {
        sent.add(query);
    }
}
