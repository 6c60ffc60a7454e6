// Stand-in for Realm's query: all stored objects of one class.
package io.realm;

public class RealmQuery<E extends RealmObject> {

    private final RealmResults<E> all;

    RealmQuery(RealmResults<E> all) {
        this.all = all;
    }

    public RealmResults<E> findAll() {
        return all;
    }
}
