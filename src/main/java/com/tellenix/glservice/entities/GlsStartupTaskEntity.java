/*
 * JPA entity that records a startup task's name, its last run time in milliseconds and whether it
 * succeeded. The run time is set from a Date and turned back into a Date only in toString.
 */
package com.tellenix.glservice.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The record of a startup task: when it last ran and whether it succeeded.
 */
@Entity
@Table(name = "gls_startup_task")
public class GlsStartupTaskEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required: every record names its task.
     */
    @Column(name = "task", nullable = false)
    private String task;

    /**
     * Milliseconds since the epoch, with 0 when no run time was set.
     */
    @Column(name = "run_at")
    private long runAt;

    @Column(name = "succeeded")
    private boolean succeeded;

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setRunAt(Date runAt) {
        // Null is stored as 0, which toString shows as the epoch start.
        this.runAt = runAt == null ? 0L : runAt.getTime();
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    @Override
    public String toString() {
        // For task "t" with succeeded true, this gives "t succeeded at " followed by Date.toString
        // in the default time zone.
        return task + (succeeded ? " succeeded at " : " failed at ") + new Date(runAt);
    }
}
