// Stand-in for Realm's base class of stored objects: they are saved with Java serialization.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    transient RealmConfiguration configuration;

    public final void deleteFromRealm() {
        configuration.objects().remove(this);
        configuration = null;
    }
}
