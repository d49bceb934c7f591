package com.adventnet.ds.query;

/** Stand-in for the server's query API: the comparators of a criteria. */
public interface QueryConstants {

    int EQUAL = 0;
    int LIKE = 1;
    int IN = 2;
    int NOT_IN = 3;
}
