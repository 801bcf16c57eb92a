package com.lanlarix.sentieriparlanti.common.utils;

import java.util.ArrayList;

/*
 * An ArrayList whose add keeps the elements in their natural order (equal elements keep their insertion order).
 */
public class SortedArrayList<T extends Comparable<? super T>> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean add(T element) {
        int index = size();
        while (index > 0 && get(index - 1).compareTo(element) > 0) {
            index--;
        }
        super.add(index, element);
        return true;
    }
}
