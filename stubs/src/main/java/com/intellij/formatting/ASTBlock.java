// Stand-in for the host IDE API: a formatting block made for an AST node.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.Nullable;

public interface ASTBlock extends Block {
  @Nullable ASTNode getNode();
}
