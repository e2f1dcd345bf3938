package com.tellenix.glservice.backup;

/**
 * A backup task that backs up nothing: the data center backs up its own database (bean "backupTask").
 */
public class NullDatabaseBackupTaskImplementation implements DatabaseBackupTask {
}
