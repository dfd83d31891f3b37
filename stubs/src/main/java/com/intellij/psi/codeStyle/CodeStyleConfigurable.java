// Stand-in for the host IDE API: a code style settings page.
package com.intellij.psi.codeStyle;

public interface CodeStyleConfigurable {
}
