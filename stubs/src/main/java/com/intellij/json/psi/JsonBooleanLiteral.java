// Stand-in for the host IDE API: the JSON literal true or false.
package com.intellij.json.psi;

public interface JsonBooleanLiteral extends JsonLiteral {
  boolean getValue();
}
