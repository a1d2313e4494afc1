/*
 * Reports stack overflows hit during recursive resolution as errors and writes lazily built debug
 * traces. When the key is a Swift expression, the error carries the text of its outermost
 * enclosing Swift expression as a context attachment; any other key is logged with the error
 * alone.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.diagnostic.AttachmentFactory;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.swift.psi.SwiftExpression;

import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class RecursiveResolveLogger {
  private static final Logger LOG = Logger.getInstance(RecursiveResolveLogger.class);

  public static <K> void logSOE(@NotNull K key, @NotNull StackOverflowError e) {
    if (key instanceof SwiftExpression) {
      SwiftExpression topmostExpression = findTopmostExpression((SwiftExpression)key);
      String text = topmostExpression.getText();
      LOG.error(ObjectUtils.coalesce(e.getMessage(), "StackOverflowError"), e, new Attachment[]{AttachmentFactory.createContext(text)});
    }
    else {
      LOG.error(e);
    }
  }

  private static @NotNull SwiftExpression findTopmostExpression(@NotNull SwiftExpression key) {
    // A null result means the key has no Swift expression ancestor, so the key's own text is
    // attached instead.
    SwiftExpression possibleTopmostExpr = PsiTreeUtil.getTopmostParentOfType(key, SwiftExpression.class);
    return possibleTopmostExpr != null ? possibleTopmostExpr : key;
  }

  public static void print(Supplier<@NonNls String> x) {
    // The supplier runs only with debug enabled, so callers' string concatenation costs nothing
    // otherwise.
    if (LOG.isDebugEnabled()) {
      LOG.debug(x.get());
    }
  }
}
