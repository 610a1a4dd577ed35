// Stand-in for Firebase Crashlytics' internal ImmutableList (com.google.firebase:firebase-crashlytics),
// which no registry here serves: a read-only view of the list it is made from.
package com.google.firebase.crashlytics.internal.model;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

public final class ImmutableList<E> extends AbstractList<E> implements RandomAccess {
    private final List<E> list;

    private ImmutableList(List<E> list) {
        this.list = list;
    }

    public static <E> ImmutableList<E> from(List<E> list) {
        return new ImmutableList<>(list);
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
