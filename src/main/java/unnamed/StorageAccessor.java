/*
 * Reads and writes string values by key through the async-storage database.
 */
package unnamed;

import org.asyncstorage.shared_storage.database.StorageDatabase_Impl;

public final class StorageAccessor {
    private final StorageDatabase_Impl database;

    public StorageAccessor(StorageDatabase_Impl database) {
        this.database = database;
    }

    public void setItem(String key, String value) {
        database.write(key, value);
    }

    public String getItem(String key) {
        return database.read(key);
    }
}
