// Stand-in for the host IDE API: the base class of hand-written lexers.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
}
