// Stand-in for the host IDE API: something ordered by its weight (notification panels: heavier ones first).
package com.intellij.openapi.util;

public interface Weighted {
  double getWeight();
}
