// Replacement for the bundled tree library's RandomStartReversePreOrderIterator.
package com.k15t.java.tree;

import java.util.List;

/**
 * Iterates the tree of the start node in reverse pre-order, beginning with the start node itself
 * and ending at the tree's root.
 */
public abstract class RandomStartReversePreOrderIterator<T> extends RandomStartIterator<T> {

  protected RandomStartReversePreOrderIterator(T start) {
    super(start);
  }

  /** The last descendant of the previous sibling, else the parent. */
  @Override
  T following(T node) {
    T parent = getParent(node);
    if (parent == null) {
      return null;
    }
    List<T> siblings = getChildren(parent);
    int index = indexOf(siblings, node);
    if (index <= 0) {
      return parent;
    }
    T last = siblings.get(index - 1);
    for (List<T> children = getChildren(last); !children.isEmpty(); children = getChildren(last)) {
      last = children.get(children.size() - 1);
    }
    return last;
  }
}
