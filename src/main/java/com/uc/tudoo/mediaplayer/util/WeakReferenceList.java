/*
 * Keeps list elements only weakly, registering every reference on one queue. size, indexOf and
 * remove first drain that queue and drop entries whose referents were collected, which shifts
 * later indexes. get does not drain it, so get can return null, and indexes taken before a purge
 * may be stale.
 */
package com.uc.tudoo.mediaplayer.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that holds its elements through weak references.
 */
public class WeakReferenceList<E> {

    private List<WeakReference<E>> refs = null;

    private ReferenceQueue<Object> refQueue = new ReferenceQueue<Object>();

    public WeakReferenceList() {
        refs = new ArrayList<WeakReference<E>>();
    }

    public int size() {
        purgeCleared();
        return refs.size();
    }

    public boolean add(E item) {
        // Registering on refQueue is what lets purgeCleared find this entry after collection.
        return refs.add(new WeakReference<E>(item, refQueue));
    }

    public E get(int index) {
        WeakReference<E> ref = refs.get(index);
        return ref.get();
    }

    public boolean remove(Object o) {
        int idx = indexOf(o);
        if (idx >= 0) {
            refs.remove(idx);
            return true;
        } else {
            return false;
        }
    }

    public int indexOf(Object o) {

        purgeCleared();

        if (refs.isEmpty() || o == null) {
            return -1;
        } else {
            int sz = refs.size();
            for (int i = 0; i < sz; i++) {
                WeakReference<E> ref = refs.get(i);
                // Matches by identity, not equals, so an equal but distinct object is not found.
                if (ref.get() == o) {
                    return i;
                }
            }
            return -1;
        }
    }

    private void purgeCleared() {
        Reference<? extends Object> ref = null;
        while ((ref = refQueue.poll()) != null) {
            // Removes that exact reference object, since WeakReference keeps identity equality.
            refs.remove(ref);
        }
    }

}
