// Stand-in for the host IDE API: a panel of a code style settings page; nothing shows it here.
package com.intellij.application.options;

public abstract class CodeStyleAbstractPanel {
}
