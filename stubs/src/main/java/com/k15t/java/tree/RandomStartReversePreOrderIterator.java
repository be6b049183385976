// Replacement for the bundled tree library's RandomStartReversePreOrderIterator.
package com.k15t.java.tree;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the tree of the start node in reverse pre-order, beginning with the start node itself
 * and ending at the tree's root.
 */
public abstract class RandomStartReversePreOrderIterator<T> implements Iterator<T> {

  private T next;

  protected RandomStartReversePreOrderIterator(T start) {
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
    next = predecessor(current);
    return current;
  }

  /** The last descendant of the previous sibling, else the parent. */
  private T predecessor(T node) {
    T parent = getParent(node);
    if (parent == null) {
      return null;
    }
    List<T> siblings = getChildren(parent);
    int index = TreeUtil.indexOf(siblings, node, this::isEqual);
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
