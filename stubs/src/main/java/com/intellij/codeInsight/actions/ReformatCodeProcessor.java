// Stand-in for the host IDE API: reformats a file. The stand-in knows JSON only: it re-indents a JSON file by two
// spaces, one property or item per line; other files stay as they are.
package com.intellij.codeInsight.actions;

import com.intellij.json.psi.JsonFile;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class ReformatCodeProcessor {
  private final PsiFile myFile;

  /**
   * `processChangedTextOnly` is ignored here; the platform class uses it to limit reformatting to
   * text changed under version control.
   */
  public ReformatCodeProcessor(@NotNull PsiFile file, boolean processChangedTextOnly) {
    myFile = file;
  }

  public void run() {
    if (!(myFile instanceof JsonFile)) return;
    PsiDocumentManager manager = PsiDocumentManager.getInstance(myFile.getProject());
    Document document = manager.getDocument(myFile);
    if (document == null) return;
    document.setText(format(document.getText()));
    manager.commitDocument(document);
  }

  private static String format(String text) {
    StringBuilder out = new StringBuilder();
    int depth = 0;
    boolean inString = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (inString) {
        out.append(c);
        if (c == '\\' && i + 1 < text.length()) out.append(text.charAt(++i));
        else if (c == '"') inString = false;
        continue;
      }
      switch (c) {
        case '"' -> { inString = true; out.append(c); }
        case '{', '[' -> { out.append(c); depth++; if (!closesNext(text, i)) newLine(out, depth); }
        case '}', ']' -> { depth--; if (out.charAt(out.length() - 1) != '{' && out.charAt(out.length() - 1) != '[') newLine(out, depth); out.append(c); }
        case ',' -> { out.append(c); newLine(out, depth); }
        case ':' -> out.append(": ");
        case ' ', '\t', '\n', '\r' -> { }
        default -> out.append(c);
      }
    }
    return out.append('\n').toString();
  }

  private static boolean closesNext(String text, int i) {
    for (int j = i + 1; j < text.length(); j++) {
      char c = text.charAt(j);
      if (!Character.isWhitespace(c)) return c == '}' || c == ']';
    }
    return false;
  }

  private static void newLine(StringBuilder out, int depth) {
    out.append('\n').append("  ".repeat(Math.max(0, depth)));
  }
}
