package com.tellenix.glservice.backup;

/**
 * Backs up the database.
 */
public interface DatabaseBackupTask {
}
