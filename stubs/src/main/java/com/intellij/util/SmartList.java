// Stand-in for the host IDE API: a list, here a plain ArrayList.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }

  @SafeVarargs
  public SmartList(E... elements) {
    for (E e : elements) add(e);
  }

  public SmartList(Collection<? extends E> elements) {
    super(elements);
  }
}
