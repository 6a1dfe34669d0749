/*
 * Mirrors the vault database to a backup file under the hidden directory, one direction per call:
 * a missing database is restored from the backup, and an existing one is copied over the backup.
 */
package vault.videolocker.galleryvault.content;

import android.content.Context;

import java.io.File;

import defaults.filehider.IoUtils;
import defaults.filehider.MediaFileUtils;
import vault.videolocker.galleryvault.application.MyApplication;

/**
 * Keeps a copy of the vault database ("gukCB") next to the hidden files on shared storage, so the
 * vault's folders and records survive when the app's own data is lost (reinstall, data cleared)
 * while the hidden files stay.
 */
enum DatabaseBackup {
    INSTANCE;

    private static final String DATABASE_NAME = "gukCB";

    /**
     * Runs on VaultDao.executor before the folders are read, while no database connection is
     * open. If the app has no database and nothing has opened one in this process, the backup
     * is copied in. Otherwise the current database is copied out as the new backup.
     */
    void restoreDatabase() {
        Context context = MyApplication.getApplicationContext_();
        File database = context.getDatabasePath(DATABASE_NAME);
        // The backup lives in a ".db" folder inside the hidden directory, under the same file name
        // as the database.
        File backup = new File(new File(MediaFileUtils.getHiddenDirectory(), ".db"), DATABASE_NAME);

        if (!database.exists()) {
            // Once a connection was opened, the database file belongs to SQLite and is not
            // replaced under it.
            if (!VaultDao.databaseOpened.get() && backup.isFile()) {
                File dir = database.getParentFile();
                // A fresh install may have no databases folder yet, and the copy needs it.
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                if (!IoUtils.copyFile(backup, database)) {
                    // A half-written copy would be opened as a broken database.
                    database.delete();
                }
            }
            // Nothing is backed up in this branch, since there is no database to copy.
            return;
        }

        File dir = backup.getParentFile();
        // Created on the first backup.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        IoUtils.copyFile(database, backup);
    }
}
