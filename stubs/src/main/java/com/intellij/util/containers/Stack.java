// Stand-in for the IDE platform: a list-backed stack (push/pop/peek at the end of the list).
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class Stack<T> extends ArrayList<T> {
  public Stack() {
  }

  public void push(T t) {
    add(t);
  }

  public T pop() {
    if (isEmpty()) throw new EmptyStackException();
    return remove(size() - 1);
  }

  public T peek() {
    if (isEmpty()) throw new EmptyStackException();
    return get(size() - 1);
  }

  public boolean empty() {
    return isEmpty();
  }
}
