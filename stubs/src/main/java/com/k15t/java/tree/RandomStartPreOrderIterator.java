// Replacement for the bundled tree library's RandomStartPreOrderIterator.
package com.k15t.java.tree;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the whole tree of the start node in pre-order, beginning with the start node itself and
 * ending at the tree's last node.
 */
public abstract class RandomStartPreOrderIterator<T> implements Iterator<T> {

  private T next;

  protected RandomStartPreOrderIterator(T start) {
    this.next = start;
  }

  protected abstract T getParent(T node);

  protected abstract List<T> getChildren(T node);

  protected abstract boolean isEqual(T node1, T node2);

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public T next() {
    if (next == null) {
      throw new NoSuchElementException();
    }
    T current = next;
    next = successor(current);
    return current;
  }

  /** The first child, else the next sibling of the node or of its nearest ancestor that has one. */
  private T successor(T node) {
    List<T> children = getChildren(node);
    if (!children.isEmpty()) {
      return children.get(0);
    }
    for (T child = node, parent = getParent(node); parent != null; child = parent, parent = getParent(parent)) {
      List<T> siblings = getChildren(parent);
      int index = TreeUtil.indexOf(siblings, child, this::isEqual);
      if (index >= 0 && index < siblings.size() - 1) {
        return siblings.get(index + 1);
      }
    }
    return null;
  }
}
