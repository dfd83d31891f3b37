// Stand-in for the host IDE API: limits index look-ups to some files; the stand-in never filters.
package com.intellij.util.indexing;

public abstract class IdFilter {
}
