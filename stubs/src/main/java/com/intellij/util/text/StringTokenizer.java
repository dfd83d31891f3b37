// Stand-in for the host IDE API: a string tokenizer; the JDK's one does the same work (delimiters kept as tokens
// when asked).
package com.intellij.util.text;

public class StringTokenizer extends java.util.StringTokenizer {
  public StringTokenizer(String text, String delimiters, boolean returnDelimiters) {
    super(text, delimiters, returnDelimiters);
  }
}
