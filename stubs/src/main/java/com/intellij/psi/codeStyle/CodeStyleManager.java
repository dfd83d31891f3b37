// Stand-in for the host IDE API: reformats a file with its language's formatting model (`lang.formatter`). The
// stand-in's formatter changes only the whitespace between leaf blocks: where the blocks' common parent gives a spacing
// it is applied, else the whitespace stays; a block with a wrap goes to a new line (with its indent) always, when any
// line of its wrap passes the right margin (chop down), or when it would pass it (wrap if long).
package com.intellij.psi.codeStyle;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import host.Descriptor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CodeStyleManager {
  private final Project myProject;

  private CodeStyleManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull CodeStyleManager getInstance(@NotNull Project project) {
    return new CodeStyleManager(project);
  }

  /** A leaf, with the whitespace rule before it: the spacing of its common parent with the leaf before, and its wrap. */
  private record Leaf(Block block, Spacing spacing, Wrap wrap, int indent) { }

  public void reformat(@NotNull PsiFile file) {
    FormattingModelBuilder builder = Descriptor.INSTANCE.beans("com.intellij.lang.formatter").stream()
      .filter(bean -> file.getLanguage().getID().equals(bean.getAttributes().get("language")))
      .map(bean -> (FormattingModelBuilder)bean.getInstance()).findFirst().orElse(null);
    if (builder == null) return;
    CodeStyleSettings settings = CodeStyleSettings.load(myProject);
    Block root = builder.createModel(new FormattingContext(file, settings)).rootBlock();
    List<Leaf> leaves = new ArrayList<>();
    collect(root, null, null, 0, leaves);
    if (leaves.isEmpty()) return;
    String text = file.getText();
    Map<Wrap, Boolean> chopped = new IdentityHashMap<>();
    String plain = render(text, leaves, settings.RIGHT_MARGIN, chopped, false);
    // A chopped wrap goes to new lines when a line holding one of its blocks passes the right margin.
    int offset = 0;
    for (String line : plain.split("\n", -1)) {
      int end = offset + line.length();
      if (line.length() > settings.RIGHT_MARGIN) {
        for (Leaf leaf : leaves) {
          if (leaf.wrap != null && positions.get(leaf) != null && positions.get(leaf) >= offset && positions.get(leaf) <= end) chopped.put(leaf.wrap, true);
        }
      }
      offset = end + 1;
    }
    String formatted = render(text, leaves, settings.RIGHT_MARGIN, chopped, true);
    Document document = PsiDocumentManager.getInstance(myProject).getDocument(file);
    if (document != null && !formatted.equals(document.getText())) {
      document.setText(formatted);
      PsiDocumentManager.getInstance(myProject).commitDocument(document);
    }
  }

  private final Map<Leaf, Integer> positions = new IdentityHashMap<>();

  private static void collect(Block block, Spacing spacing, Wrap wrap, int indent, List<Leaf> leaves) {
    List<Block> children = block.getSubBlocks();
    if (block.isLeaf() || children.isEmpty()) {
      leaves.add(new Leaf(block, spacing, wrap, indent));
      return;
    }
    for (int i = 0; i < children.size(); i++) {
      Block child = children.get(i);
      // The first child starts where its parent starts: the parent's spacing and wrap are its.
      Spacing childSpacing = i == 0 ? spacing : block.getSpacing(children.get(i - 1), child);
      Wrap childWrap = child.getWrap() != null ? child.getWrap() : i == 0 ? wrap : null;
      int childIndent = child.getWrap() != null && child.getIndent() != null ? child.getIndent().spaces() : i == 0 ? indent : 0;
      collect(child, childSpacing, childWrap, childIndent, leaves);
    }
  }

  private String render(String text, List<Leaf> leaves, int margin, Map<Wrap, Boolean> chopped, boolean wrap) {
    StringBuilder out = new StringBuilder(text.substring(0, leaves.get(0).block.getTextRange().getStartOffset()));
    for (int i = 0; i < leaves.size(); i++) {
      Leaf leaf = leaves.get(i);
      if (i > 0) {
        String old = text.substring(leaves.get(i - 1).block.getTextRange().getEndOffset(), leaf.block.getTextRange().getStartOffset());
        String whitespace = old.isBlank() && leaf.spacing != null ? leaf.spacing.whitespace(old) : old;
        if (wrap && leaf.wrap != null && old.isBlank() && breaks(text, leaves, i, out, whitespace, margin, chopped)) whitespace = "\n" + " ".repeat(leaf.indent);
        out.append(whitespace);
      }
      positions.put(leaf, out.length());
      out.append(leaf.block.getTextRange().substring(text));
    }
    return out.append(text.substring(leaves.get(leaves.size() - 1).block.getTextRange().getEndOffset())).toString();
  }

  private static boolean breaks(String text, List<Leaf> leaves, int index, StringBuilder out, String whitespace, int margin, Map<Wrap, Boolean> chopped) {
    Leaf leaf = leaves.get(index);
    WrapType type = leaf.wrap.type();
    if (type == WrapType.ALWAYS) return true;
    if (type == WrapType.CHOP_DOWN_IF_LONG) return chopped.getOrDefault(leaf.wrap, false);
    if (type == WrapType.NORMAL) {
      // The line would pass the margin before the next wrap point (or the line's end).
      int column = out.length() - out.lastIndexOf("\n") - 1;
      int end = leaf.block.getTextRange().getEndOffset();
      for (int i = index + 1; i < leaves.size() && leaves.get(i).wrap == null; i++) end = leaves.get(i).block.getTextRange().getEndOffset();
      String segment = text.substring(leaf.block.getTextRange().getStartOffset(), end);
      return column + whitespace.length() + (segment.contains("\n") ? segment.indexOf('\n') : segment.length()) > margin;
    }
    return false;
  }
}
