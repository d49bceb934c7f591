package com.adventnet.ds.query;

/** Stand-in for the server's query API: an update of the rows of a table that match a criteria. */
public interface UpdateQuery {

    void setUpdateColumn(String columnName, Object value);

    void setCriteria(Criteria criteria);
}
