// Stand-in for the IDE platform: an immutable set of element types (a bit set over their indices).
package com.intellij.psi.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * Membership is a bit set keyed by each type's registration index, plus a flag that makes the set
 * hold every type; the type list is built on the first getTypes call and kept.
 */
public class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new BitSet(), false);
  public static final TokenSet ANY = new TokenSet(new BitSet(), true);
  public static final TokenSet WHITE_SPACE = create(com.intellij.psi.TokenType.WHITE_SPACE);

  private final BitSet myBits;
  private final boolean myAny;
  private volatile IElementType[] myTypes;

  private TokenSet(BitSet bits, boolean any) {
    myBits = bits;
    myAny = any;
  }

  public static TokenSet create(IElementType... types) {
    BitSet bits = new BitSet();
    for (IElementType t : types) {
      if (t == null) continue;
      if (t.getIndex() < 0) throw new IllegalArgumentException("Unregistered element type: " + t);
      bits.set(t.getIndex());
    }
    return new TokenSet(bits, false);
  }

  public static TokenSet orSet(TokenSet... sets) {
    BitSet bits = new BitSet();
    for (TokenSet s : sets) {
      if (s.myAny) return ANY;
      bits.or(s.myBits);
    }
    return new TokenSet(bits, false);
  }

  public static TokenSet andNot(TokenSet a, TokenSet b) {
    BitSet bits = (BitSet)a.myBits.clone();
    bits.andNot(b.myBits);
    return new TokenSet(bits, false);
  }

  public boolean contains(IElementType t) {
    if (t == null) return false;
    if (myAny) return true;
    short i = t.getIndex();
    return i >= 0 && myBits.get(i);
  }

  public boolean isEmpty() {
    return !myAny && myBits.isEmpty();
  }

  public IElementType[] getTypes() {
    IElementType[] types = myTypes;
    if (types == null) {
      List<IElementType> list = new ArrayList<>();
      if (myAny) {
        types = IElementType.enumerate(IElementType.TRUE);
      }
      else {
        for (int i = myBits.nextSetBit(0); i >= 0; i = myBits.nextSetBit(i + 1)) list.add(IElementType.find((short)i));
        types = list.toArray(IElementType.EMPTY_ARRAY);
      }
      myTypes = types;
    }
    return types;
  }

  @Override
  public String toString() {
    return java.util.Arrays.toString(getTypes());
  }
}
