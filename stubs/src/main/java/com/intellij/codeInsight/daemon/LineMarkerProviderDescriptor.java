// Stand-in for the host IDE API: a line-marker provider with a name (the host lists it in its gutter settings).
package com.intellij.codeInsight.daemon;

public abstract class LineMarkerProviderDescriptor implements LineMarkerProvider {
  public abstract String getName();
}
