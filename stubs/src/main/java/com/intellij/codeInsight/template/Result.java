// Stand-in for the host IDE API: the value of a template variable.
package com.intellij.codeInsight.template;

public interface Result {
}
