/*
 * Completion provider for string arguments that name files or directories; each call builds an
 * OCFileResourceReference carrying an extension filter, the extensionInLiteral flag and a
 * directory flag. The filter is either fixed at construction or, with the int constructor, read
 * per call from a literal argument of the enclosing message send.
 */
package com.jetbrains.cidr.lang.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression;
import com.jetbrains.cidr.lang.resolve.references.OCFileResourceReference;
import com.jetbrains.cidr.lang.resolve.references.OCResourceCompletionProvider;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFileResourceCompletionProvider extends OCResourceCompletionProvider {
  private final boolean myIsDirectory;
  /**
   * Stays null when no extensions are given, and always in the extension-argument constructor, so
   * the reference then receives a null filter.
   */
  @Nullable
  private Set<String> myExtensions;
  private boolean myExtensionInLiteral;
  /**
   * Index into the message's argument expressions; -1 means the filter comes only from
   * myExtensions.
   */
  private int myExtensionArgument = -1;

  public OCFileResourceCompletionProvider(@NonNls String className, @NonNls String argMethodSelector, boolean isDirectory,
                                          boolean extensionInLiteral,
                                          @NonNls String ... extensions) {
    super(className, argMethodSelector);
    myIsDirectory = isDirectory;
    myExtensionInLiteral = extensionInLiteral;
    if (extensions.length > 0) {
      myExtensions = ContainerUtil.set(extensions);
    }
  }

  public OCFileResourceCompletionProvider(@NonNls String className, @NonNls String argMethodSelector,
                                          boolean extensionInLiteral,
                                          @NonNls String ... extensions) {
    this(className, argMethodSelector, false, extensionInLiteral, extensions);
  }

  public OCFileResourceCompletionProvider(@NonNls String className, @NonNls String argMethodSelector,
                                          int extensionArg) {
    super(className, argMethodSelector);
    myIsDirectory = false;
    myExtensionArgument = extensionArg;
  }

  /**
   * With an extension index set, this finds the enclosing message send and takes the argument at
   * that index. The filter is replaced only if that argument exists and is a literal; a call that
   * is too short or uses a variable keeps myExtensions. For example, index 1 with a literal "json"
   * in the second argument gives the filter {"json"}.
   */
  @Override
  protected OCFileResourceReference createReference(@NotNull OCExpression expression, @Nullable PsiElement referenceElement) {
    Set<String> extensions = myExtensions;
    if (myExtensionArgument != -1) {
      final OCSendMessageExpression message =
        PsiTreeUtil.getParentOfType(expression, OCSendMessageExpression.class);
      if (message != null) {
        List<OCExpression> args = message.getArgumentExpressions();
        OCExpression e = args.size() > myExtensionArgument ? args.get(myExtensionArgument) : null;

        if (e instanceof OCLiteralExpression) {
          extensions = Collections.singleton(((OCLiteralExpression)e).getUnescapedLiteralText());
        }
      }
    }

    // Falls back to the expression itself when no separate reference element is supplied.
    return new OCFileResourceReference(referenceElement != null ? referenceElement : expression, extensions, myExtensionInLiteral, myIsDirectory);
  }
}
