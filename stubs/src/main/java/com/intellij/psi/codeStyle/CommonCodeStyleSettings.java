// Stand-in for the host IDE API: the code style options every language has (the ones the plug-in reads), with the
// platform's defaults.
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings {
  public int CALL_PARAMETERS_WRAP = 0;
  public int METHOD_PARAMETERS_WRAP = 0;
  public boolean SPACE_AROUND_ASSIGNMENT_OPERATORS = true;
  public boolean SPACE_BEFORE_COMMA = false;
  public boolean KEEP_LINE_BREAKS = true;
}
