// Stand-in for the wheel picker library's listener (com.contrarywind), which no registry serves.
package com.contrarywind.listener;

/** Told the index a WheelView settles on after it was scrolled. */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
