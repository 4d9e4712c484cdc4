package com.cloudstore.eccom.pc.table;

/**
 * Stands in for the e-cology platform enum com.cloudstore.eccom.pc.table.WeaTableType (the host is not rebuilt).
 */
public enum WeaTableType {
    RADIO
}
