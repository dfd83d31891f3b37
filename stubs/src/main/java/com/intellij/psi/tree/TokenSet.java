// Stand-in for the host IDE API: an immutable set of element types.
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The types are kept in a LinkedHashSet, so getTypes gives them in the order they were added,
 * unlike IntelliJ, which keeps a bit set and gives them by element-type index.
 */
public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new LinkedHashSet<>(), false);
  public static final TokenSet ANY = new TokenSet(new LinkedHashSet<>(), true);
  public static final TokenSet WHITE_SPACE = create(TokenType.WHITE_SPACE);

  private final Set<IElementType> myTypes;
  private final boolean myAny;

  private TokenSet(Set<IElementType> types, boolean any) {
    myTypes = types;
    myAny = any;
  }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) {
    return new TokenSet(new LinkedHashSet<>(Arrays.asList(types)), false);
  }

  public static @NotNull TokenSet orSet(TokenSet @NotNull ... sets) {
    Set<IElementType> all = new LinkedHashSet<>();
    for (TokenSet set : sets) {
      if (set.myAny) return ANY;
      all.addAll(set.myTypes);
    }
    return new TokenSet(all, false);
  }

  public static @NotNull TokenSet andSet(@NotNull TokenSet a, @NotNull TokenSet b) {
    if (a.myAny) return b;
    Set<IElementType> all = new LinkedHashSet<>(a.myTypes);
    if (!b.myAny) all.retainAll(b.myTypes);
    return new TokenSet(all, false);
  }

  public static @NotNull TokenSet andNot(@NotNull TokenSet a, @NotNull TokenSet b) {
    Set<IElementType> all = new LinkedHashSet<>(a.myTypes);
    all.removeAll(b.myTypes);
    return new TokenSet(all, false);
  }

  public boolean contains(IElementType type) {
    return type != null && (myAny || myTypes.contains(type));
  }

  public IElementType @NotNull [] getTypes() {
    return myTypes.toArray(new IElementType[0]);
  }

  @Override
  public String toString() {
    return myAny ? "ANY" : myTypes.toString();
  }
}
