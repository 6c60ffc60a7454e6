// Stand-in for Realm's query: all stored objects of one class.
package io.realm;

public class RealmQuery<E extends RealmObject> {

    private final RealmConfiguration configuration;
    private final Class<E> clazz;

    RealmQuery(RealmConfiguration configuration, Class<E> clazz) {
        this.configuration = configuration;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(configuration, clazz);
    }
}
