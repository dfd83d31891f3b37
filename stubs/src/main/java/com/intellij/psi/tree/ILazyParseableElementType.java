// Stand-in for the host IDE API: a token whose text is parsed by its language into a subtree of its own (text of
// another language embedded in a file). The stand-in's PsiBuilder parses it when it builds the tree.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import org.jetbrains.annotations.NotNull;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(@NotNull String debugName, @NotNull Language language) {
    super(debugName, language);
  }

  /** The tree of [text], parsed by this type's language; its root has this type. */
  public @NotNull ASTNode parseContents(@NotNull CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    return definition.createParser(null).parse(this, new PsiBuilderImpl(definition, definition.createLexer(null), text));
  }
}
