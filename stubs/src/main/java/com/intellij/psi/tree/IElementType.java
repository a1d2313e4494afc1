// Stand-in for the IDE platform: the type of a token or tree node, registered with an index.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class IElementType {
  public static final IElementType[] EMPTY_ARRAY = new IElementType[0];
  public static final Predicate<IElementType> TRUE = t -> true;
  private static final List<IElementType> ourRegistry = new ArrayList<>();

  private final String debugName;
  private final Language language;
  private final short index;

  public IElementType(String debugName) {
    this(debugName, null);
  }

  public IElementType(String debugName, Language language) {
    this(debugName, language, true);
  }

  protected IElementType(String debugName, Language language, boolean register) {
    this.debugName = debugName;
    this.language = language == null ? Language.ANY : language;
    if (register) {
      synchronized (ourRegistry) {
        index = (short)ourRegistry.size();
        ourRegistry.add(this);
      }
    }
    else {
      index = -1;
    }
  }

  public Language getLanguage() {
    return language;
  }

  public String getDebugName() {
    return debugName;
  }

  /** The registration number of this type; -1 for unregistered ones. */
  public final short getIndex() {
    return index;
  }

  /** Left-bound elements stick to the token before them when they are empty (PsiBuilder). */
  public boolean isLeftBound() {
    return false;
  }

  public static IElementType find(short idx) {
    synchronized (ourRegistry) {
      return idx >= 0 && idx < ourRegistry.size() ? ourRegistry.get(idx) : null;
    }
  }

  public static IElementType[] enumerate(Predicate<? super IElementType> p) {
    List<IElementType> result = new ArrayList<>();
    synchronized (ourRegistry) {
      for (IElementType t : ourRegistry) if (p.test(t)) result.add(t);
    }
    return result.toArray(EMPTY_ARRAY);
  }

  @Override
  public String toString() {
    return debugName;
  }
}
