// Stand-in for Realm, whose native engine doesn't run on a desktop JVM: the objects of a
// configuration are kept in memory and written to its file in the app's files folder at each
// commit (see RealmConfiguration).
package io.realm;

import android.os.Handler;
import android.os.Looper;

public class Realm {

    private static RealmConfiguration defaultConfiguration;
    private final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(new RealmResults<>(configuration, clazz));
    }

    public void beginTransaction() {
        configuration.lock.lock();
    }

    public void commitTransaction() {
        try {
            configuration.save();
        } finally {
            configuration.lock.unlock();
        }
    }

    /**
     * Nothing native to release: each commit has written the file already.
     */
    public void close() {
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            return copyToRealm(clazz.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }

    /**
     * Stores the object; one that is stored already comes back as it is.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (object.configuration != configuration) {
            object.configuration = configuration;
            configuration.objects().add(object);
        }
        return object;
    }

    /**
     * Runs the transaction on a background thread, then onSuccess on the calling thread.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        Handler caller = new Handler(Looper.myLooper());
        new Thread(() -> {
            Realm realm = new Realm(configuration);
            realm.beginTransaction();
            try {
                transaction.execute(realm);
            } finally {
                realm.commitTransaction();
            }
            caller.post(onSuccess::onSuccess);
        }).start();
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}
