// Part of the replacement for the bundled tree library: what its two iterators share.
package com.k15t.java.tree;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

abstract class RandomStartIterator<T> implements Iterator<T> {

  private T next;

  RandomStartIterator(T start) {
    this.next = start;
  }

  protected abstract T getParent(T node);

  protected abstract List<T> getChildren(T node);

  protected abstract boolean isEqual(T node1, T node2);

  /** The node that comes after the given one, or null at the end. */
  abstract T following(T node);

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
    next = following(current);
    return current;
  }

  int indexOf(List<T> nodes, T node) {
    for (int i = 0; i < nodes.size(); i++) {
      if (isEqual(nodes.get(i), node)) {
        return i;
      }
    }
    return -1;
  }
}
