// Stand-in for the host IDE API: spacing rules by element types: around or before a token inside a parent.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Only aroundInside and beforeInside, finished with spaceIf, are offered here. The IntelliJ
 * Platform's SpacingBuilder also has around, before, after, between and other rule builders, and
 * finishers such as spaces, none and lineBreakInCode.
 */
public class SpacingBuilder {
  private record Rule(IElementType parent, IElementType token, boolean before, boolean after, Spacing spacing) { }

  private final CommonCodeStyleSettings mySettings;
  private final List<Rule> myRules = new ArrayList<>();

  public SpacingBuilder(@NotNull CommonCodeStyleSettings settings) {
    mySettings = settings;
  }

  public final class RuleBuilder {
    private final IElementType myToken;
    private final IElementType myParent;
    private final boolean myBefore;
    private final boolean myAfter;

    private RuleBuilder(IElementType token, IElementType parent, boolean before, boolean after) {
      myToken = token;
      myParent = parent;
      myBefore = before;
      myAfter = after;
    }

    public @NotNull SpacingBuilder spaceIf(boolean space) {
      myRules.add(new Rule(myParent, myToken, myBefore, myAfter, Spacing.createSpacing(space ? 1 : 0, space ? 1 : 0, 0, mySettings.KEEP_LINE_BREAKS, 0)));
      return SpacingBuilder.this;
    }
  }

  public @NotNull RuleBuilder aroundInside(@NotNull IElementType token, @NotNull IElementType parent) {
    return new RuleBuilder(token, parent, true, true);
  }

  public @NotNull RuleBuilder beforeInside(@NotNull IElementType token, @NotNull IElementType parent) {
    return new RuleBuilder(token, parent, true, false);
  }

  public @Nullable Spacing getSpacing(@NotNull Block parent, @Nullable Block child1, @NotNull Block child2) {
    IElementType parentType = type(parent);
    for (Rule rule : myRules) {
      if (rule.parent != parentType) continue;
      if (rule.before && type(child2) == rule.token || rule.after && child1 != null && type(child1) == rule.token) return rule.spacing;
    }
    return null;
  }

  private static @Nullable IElementType type(@NotNull Block block) {
    ASTNode node = block instanceof ASTBlock astBlock ? astBlock.getNode() : null;
    return node == null ? null : node.getElementType();
  }
}
