// Stand-in for the host IDE API: something the IDE can go to (a file, a place in it); the stand-in prints where.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);
}
