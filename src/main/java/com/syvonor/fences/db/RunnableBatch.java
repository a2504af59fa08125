/*
 * Runs each queued Runnable in list order on the calling thread; an exception from one task ends
 * the batch, so later tasks are skipped.
 */
package com.syvonor.fences.db;

import java.util.ArrayList;
import java.util.Iterator;

class RunnableBatch implements Runnable {
    private final ArrayList tasks;
    final FenceDatabaseHelper helper;

    RunnableBatch(FenceDatabaseHelper helper, ArrayList tasks) {
        this.helper = helper;
        this.tasks = tasks;
    }

    @Override
    public void run() {
        Iterator iterator = this.tasks.iterator();
        while (iterator.hasNext()) {
            ((Runnable) iterator.next()).run();
        }
    }
}
