// Stand-in for the host IDE API: a JSON number literal (getText keeps it as written).
package com.intellij.json.psi;

public interface JsonNumberLiteral extends JsonLiteral {
  double getValue();
}
