// Part of the replacement for the bundled tree library: shared by its two iterators.
package com.k15t.java.tree;

import java.util.List;
import java.util.function.BiPredicate;

class TreeUtil {

  static <T> int indexOf(List<T> nodes, T node, BiPredicate<T, T> isEqual) {
    for (int i = 0; i < nodes.size(); i++) {
      if (isEqual.test(nodes.get(i), node)) {
        return i;
      }
    }
    return -1;
  }
}
