/*
 * Holds one lazily created DataTable that every caller of getInstance shares.
 */
package com.tellenix.glservice.asc;

import com.tellenix.DataTable;

public class TraSingleton {

    private static DataTable instance = null;

    private TraSingleton() {}

    /**
     * Synchronized so that two first calls cannot each build their own DataTable.
     */
    public static synchronized DataTable getInstance() {
        if (instance == null) {
            instance = new DataTable();
        }
        return instance;
    }

}
