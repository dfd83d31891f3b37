// Stand-in for the host IDE API: a JSON literal (string, number, boolean or null).
package com.intellij.json.psi;

public interface JsonLiteral extends JsonValue {
}
