// Stand-in for the IDE platform: marks of tree nodes made by code generation (kept; no postponed formatting runs here).
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class CodeEditUtil {
  private static final Set<ASTNode> GENERATED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  private static final ThreadLocal<Boolean> ALLOW_TO_MARK = ThreadLocal.withInitial(() -> Boolean.TRUE);

  private CodeEditUtil() {
  }

  public static void setNodeGenerated(ASTNode node, boolean value) {
    if (node == null) return;
    if (value) GENERATED.add(node);
    else GENERATED.remove(node);
  }

  public static void allowToMarkNodesForPostponedFormatting(boolean value) {
    ALLOW_TO_MARK.set(value);
  }

}
