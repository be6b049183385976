// Replacement for the bundled tree library's RandomStartPreOrderIterator.
package com.k15t.java.tree;

import java.util.List;

/**
 * Iterates the whole tree of the start node in pre-order, beginning with the start node itself and
 * ending at the tree's last node.
 */
public abstract class RandomStartPreOrderIterator<T> extends RandomStartIterator<T> {

  protected RandomStartPreOrderIterator(T start) {
    super(start);
  }

  /** The first child, else the next sibling of the node or of its nearest ancestor that has one. */
  @Override
  T following(T node) {
    List<T> children = getChildren(node);
    if (!children.isEmpty()) {
      return children.get(0);
    }
    for (T child = node, parent = getParent(node); parent != null; child = parent, parent = getParent(parent)) {
      List<T> siblings = getChildren(parent);
      int index = indexOf(siblings, child);
      if (index >= 0 && index < siblings.size() - 1) {
        return siblings.get(index + 1);
      }
    }
    return null;
  }
}
