package com.tellenix.glservice.backup;

/**
 * Backs up the database of a locally deployed server (bean "backupTask").
 */
public class DatabaseBackupTaskImplementation implements DatabaseBackupTask {
}
