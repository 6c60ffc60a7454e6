// Stand-in for Realm's live results: every read sees the objects stored at that moment.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmConfiguration configuration;
    private final Class<E> clazz;

    RealmResults(RealmConfiguration configuration, Class<E> clazz) {
        this.configuration = configuration;
        this.clazz = clazz;
    }

    /**
     * Each call copies a fresh list by scanning every stored object, unlike Realm's native lazily
     * evaluated results.
     */
    private List<E> current() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : configuration.objects()) {
            if (clazz.isInstance(object)) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }
}
