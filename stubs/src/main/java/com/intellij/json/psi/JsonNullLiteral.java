// Stand-in for the host IDE API: the JSON literal null.
package com.intellij.json.psi;

public interface JsonNullLiteral extends JsonLiteral {
}
