package com.adventnet.snmp.beans;

/** Stand-in for the SNMP library's table bean: it is set up as a target is, and reads through it. */
public class SnmpTable extends SnmpTarget {
}
