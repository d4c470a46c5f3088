/*
 * Lets a caller move a selection by position and read the item count.
 */
package com.ixvevel.np.shared.livetv.lists;

public interface SelectionHost {
  void setSelectedIndex(int selectedIndex);

  int getItemCount();
}
