package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server's query API: a column compared with a value (a scalar, an array or a List,
 * a Column or a DerivedColumn), and the criteria joined to it by and.
 */
public class Criteria {

    public final Column column;
    public final Object value;
    public final int comparator;
    public final List<Criteria> andCriteria = new ArrayList<>();

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public Criteria and(Criteria criteria) {
        andCriteria.add(criteria);
        return this;
    }
}
