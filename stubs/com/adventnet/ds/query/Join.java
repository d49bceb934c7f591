package com.adventnet.ds.query;

/** Stand-in for the server's query API: joins the second table on the criteria. */
public class Join {

    public static final int INNER_JOIN = 1;
    public static final int LEFT_JOIN = 2;

    public final String joinedTable;
    public final Criteria criteria;
    public final int joinType;

    public Join(String baseTable, String joinedTable, Criteria criteria, int joinType) {
        this.joinedTable = joinedTable;
        this.criteria = criteria;
        this.joinType = joinType;
    }
}
