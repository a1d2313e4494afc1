/*
 * Generates test code for Kiwi specs in Objective-C. The handler accepts only Kiwi test classes,
 * and its context check accepts only a cursor that sits inside a describe or context block. The
 * insert offset is then chosen inside that block: after the whitespace under the cursor, before
 * the call holding the cursor, or after the last whitespace ahead of the block's trailing macros
 * and closing brace.
 */
package com.jetbrains.cidr.generate.handlers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.testing.OCTestUtil;
import com.jetbrains.cidr.lang.generate.actions.OCObjCActionContext;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.psi.OCCallExpression;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCMacroCall;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCKiwiGenerateTestHandler extends OCObjCGenerateTestHandler {

  /**
   * Names of the calls that open an example group; findExampleGroup matches them against the first
   * reference found inside each enclosing call.
   */
  private static final Set<String> exampleGroupNames = ContainerUtil.newHashSet("describe", "context");
  /**
   * Macro names that findCallContaining treats like a call expression, so new code can go before a
   * pending example.
   */
  private static final Set<String> pendingNames = Collections.singleton("pending");

  public OCKiwiGenerateTestHandler(final String name, final String description) {
    super(name, description);
  }

  @Override
  @NotNull
  protected OCObjCActionContext<OCMethodSymbol> evaluateActionContext(final OCClassSymbol classSymbol, final PsiElement element) {
    // Adds a check to the base validity: the element the action started from must lie in a
    // describe or context block, so the action is unavailable elsewhere.
    OCObjCTestActionContext context = new OCObjCTestActionContext(classSymbol, element) {
      @Override
      public boolean isValid() {
        return super.isValid() && findExampleGroup(element) != null;
      }
    };

    return context;
  }

  @Override
  protected boolean isTestClass(final OCClassSymbol cls) {
    return OCTestUtil.isTestClass(cls, OCTestUtil.FrameworkType.KIWI);
  }

  @Override
  protected int getInsertPosition(final PsiElement decl,
                                  final int cursorOffset,
                                  final PsiElement at,
                                  final List<OCMethodSymbol> existingMethodSymbols,
                                  final OCObjCActionContext<OCMethodSymbol> context) {

    // Each branch returns an offset inside the innermost enclosing example group block; -1 comes
    // back when there is no group or no branch finds a spot.
    final OCBlockStatement exampleGroup = findExampleGroup(at);
    if (exampleGroup != null) {
      // Cursor on whitespace that is a direct child of the block: insert right after that
      // whitespace, between two statements.
      if (at instanceof PsiWhiteSpace && exampleGroup.equals(at.getParent())) {
        return at.getTextRange().getEndOffset();
      } else {
        // Otherwise the new code goes at the text offset of the call or pending macro that holds
        // the cursor, so it lands before that call.
        final OCElement currentCall = findCallContaining(at, exampleGroup);
        if (currentCall != null) {
          return currentCall.getTextOffset();
        }
        else {
          // The cursor is in the block but not in such a call, so code is placed after the
          // existing statements; the last child is expected to be the closing brace leaf.
          final PsiElement closingBrace = exampleGroup.getLastChild();
          if (closingBrace instanceof LeafElement) {
            PsiElement element = closingBrace;
            // Steps back over macro calls that sit right before the brace, so the new code lands
            // ahead of them.
            while(element.getPrevSibling() instanceof OCMacroCall) {
              element = element.getPrevSibling();
            }
            if (element != null) {
              // The new code follows the nearest whitespace before that element; if there is none,
              // no offset is returned.
              final PsiElement whiteSpace = PsiTreeUtil.getPrevSiblingOfType(element, PsiWhiteSpace.class);
              if (whiteSpace != null) {
                return whiteSpace.getTextRange().getEndOffset();
              }
            }
          }
        }
      }
    }

    return -1;
  }

  @Nullable
  private static OCElement findCallContaining(@NotNull final PsiElement at,
                                              @NotNull final OCBlockStatement parentBody) {
    OCElement result = null;
    // Searches descendants at any depth, not only direct children; the first one in traversal
    // order that contains the cursor and qualifies wins.
    final Collection<? extends OCElement> calls = PsiTreeUtil.findChildrenOfAnyType(parentBody, OCCallExpression.class, OCMacroCall.class);
    for (final OCElement call : calls) {
      // Non-strict check, so a call that is itself the cursor element also counts.
      if (!PsiTreeUtil.isAncestor(call, at, false)) continue;
      final OCReferenceElement macroRef = call instanceof OCMacroCall ? ((OCMacroCall)call).getMacroReferenceElement() : null;
      // pending is a macro
      if (call instanceof OCCallExpression  ||
          (macroRef != null && pendingNames.contains(macroRef.getName()))) {
        result = call;
        break;
      }
    }
    return result;
  }

  @Nullable
  private static OCBlockStatement findExampleGroup(@Nullable final PsiElement el) {
    if (el == null) return null;

    // find enclosing describe/context
    boolean isExampleGroupCall;
    PsiElement parent = el;
    do {
      // The parent search is strict, so each pass climbs to the next enclosing call; once it
      // yields null, the child lookup also yields null and the loop ends.
      parent = PsiTreeUtil.getParentOfType(parent, OCCallExpression.class);
      // The call's first reference descendant stands for its callee name, e.g. describe in
      // describe(@"X", ^{ ... }).
      OCReferenceElement refElement = PsiTreeUtil.findChildOfType(parent, OCReferenceElement.class);
      isExampleGroupCall = refElement != null && (exampleGroupNames.contains(refElement.getName()));
    } while (parent != null && !isExampleGroupCall);

    if (isExampleGroupCall) {
      // The first block statement inside the matched call is where generated examples go.
      return PsiTreeUtil.findChildOfType(parent, OCBlockStatement.class);
    }
    return null;
  }
}
