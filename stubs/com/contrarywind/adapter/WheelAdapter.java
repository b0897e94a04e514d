// Stand-in for the wheel picker library's adapter (com.contrarywind), which no registry serves.
package com.contrarywind.adapter;

/** The items a WheelView lists. */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
