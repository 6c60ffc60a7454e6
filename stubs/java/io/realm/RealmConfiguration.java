// Stand-in for Realm's configuration: names the file in the app's files folder that holds the
// stored objects, read the first time they are needed. A file that can't be read is deleted when
// deleteRealmIfMigrationNeeded is set, as Realm does on a schema change.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class RealmConfiguration {

    final ReentrantLock lock = new ReentrantLock();
    private final File file;
    private final boolean deleteIfMigrationNeeded;
    private CopyOnWriteArrayList<RealmObject> objects;

    private RealmConfiguration(File file, boolean deleteIfMigrationNeeded) {
        this.file = file;
        this.deleteIfMigrationNeeded = deleteIfMigrationNeeded;
    }

    @SuppressWarnings("unchecked")
    synchronized List<RealmObject> objects() {
        if (objects == null) {
            objects = new CopyOnWriteArrayList<>();
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    objects.addAll((List<RealmObject>) in.readObject());
                } catch (IOException | ClassNotFoundException | ClassCastException e) {
                    if (!deleteIfMigrationNeeded) {
                        // Without the flag, an unreadable file throws IllegalStateException here,
                        // where Realm throws RealmMigrationNeededException on a schema change.
                        throw new IllegalStateException("Can't read " + file, e);
                    }
                    file.delete();
                }
                for (RealmObject object : objects) {
                    object.configuration = this;
                }
            }
        }
        return objects;
    }

    synchronized void save() {
        // Each save rewrites the whole file by Java serialization of every stored object, a format
        // Realm's native files don't use.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(objects());
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
    }

    public static class Builder {
        private final File folder;
        private boolean deleteIfMigrationNeeded;

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, "default.realm"), deleteIfMigrationNeeded);
        }
    }
}
