/*
 * Base class for quick fixes that create a function, method, initializer or subscript from an
 * unresolved call expression. createAtLevel finds an anchor statement and inserts the new
 * declaration before it, in the anchor's parent. It has the subclass build a stub and fills in
 * parameters and result type from the call. It then turns the inserted declaration into a live
 * template, with the parameters, the result and any subclass extras as editable variables. The
 * declaration's text is cut from the document before the subclass-specific startTemplate runs.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtilRt;
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CreateSwiftCallableDeclarationFixBase<T extends SwiftCallableDeclaration<? extends SwiftCallableSymbol>> extends SwiftCreateFromUsageFixBase<SwiftCallExpression> {
  /**
   * Constructor for a quickfix.
   *
   * @param referenceElement the reference element.
   * @param name             name, as seen in the reference.
   * @param callableKind     element kind.
   */
  protected CreateSwiftCallableDeclarationFixBase(@NotNull SwiftCallExpression referenceElement,
                                                  @NotNull String name,
                                                  @NotNull SwiftDeclarationKind callableKind) {
    super(referenceElement, name, callableKind);
    // Only these five callable kinds are accepted; any other kind fails the assertion at
    // construction time.
    LOG.assertTrue(callableKind == SwiftDeclarationKind.method ||
                   callableKind == SwiftDeclarationKind.globalFunction ||
                   callableKind == SwiftDeclarationKind.localFunction ||
                   callableKind == SwiftDeclarationKind.initializer ||
                   callableKind == SwiftDeclarationKind.subscript);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // A local function needs an enclosing local context at the call site; without one the fix is
    // hidden before the base checks even run.
    if (myKind.isLocal() && getLocalContext(getReferenceElement()) == null) return false;
    return super.isAvailable(project, editor, file);
  }

  /**
   * Called last in createAtLevel, after the callable's text has been removed from the document.
   * The template holds that text, so the subclass decides how to start it; fillBody reports
   * whether a body was requested.
   */
  abstract void startTemplate(@NotNull final Template template,
                              @NotNull T callableDeclaration,
                              @NotNull PsiFile file,
                              boolean fillBody,
                              @NotNull Editor editor,
                              @NotNull Document document,
                              @NotNull Project project);

  /**
   * Runs after the parameter and result variables are registered, so overrides add their variables
   * after those. The default adds nothing.
   */
  protected void buildAdditionalVariables(@NotNull final TemplateBuilderImpl builder,
                                          @NotNull T callableDeclaration) {
    // add additional templates as needed
  }

  /**
   * A null result makes createAtLevel throw an IncorrectOperationException. fillBody is false when
   * the target is a protocol.
   */
  @Nullable
  protected abstract T createDeclaration(@NotNull PsiElement declarationContainer,
                                         boolean fillBody);

  @Override
  protected void createAtLevel(@NotNull SwiftCallExpression call,
                               @NotNull SwiftPsiElement targetLevel,
                               @NotNull Project project, Editor editor) throws IncorrectOperationException {
    // The declaration goes into the anchor's parent. If there is no anchor or no parent, the fix
    // silently does nothing.
    final PsiElement anchor = findAnchorAtContext(call, targetLevel);
    final PsiElement declarationContainer = anchor != null ? anchor.getParent() : null;
    if (declarationContainer == null)
      return;

    // Stays null for global and local targets, and the prepare and build helpers receive that
    // null. A type target whose symbol cannot be resolved aborts the fix.
    SwiftTypeSymbol myTypeSymbol = null;
    if (targetLevel instanceof SwiftTypeDeclaration) {
      myTypeSymbol = ((SwiftTypeDeclaration)targetLevel).getSwiftSymbol();
      if (myTypeSymbol == null) {
        return;
      }
    }

    // For example, a call on a protocol gives fillBody false, so the stub is asked to leave out a
    // body. Class, struct, global and local targets give true.
    final boolean fillBody = !(myTypeSymbol instanceof SwiftProtocolSymbol);
    T callable = createDeclaration(declarationContainer, fillBody);

    if (callable == null) {
      throw new IncorrectOperationException("Failed to create declaration");
    }

    // Filled by prepareFunctionParameters and read back by buildFunctionParameters, so both calls
    // must see the same map in this order.
    Map<String, List<String>> parameterNamesMap = ContainerUtilRt.newHashMap();

    SwiftCreateFromUsageUtils.prepareFunctionParameters(callable, call, myTypeSymbol, parameterNamesMap);
    SwiftCreateFromUsageUtils.prepareFunctionResult(callable, call, myTypeSymbol);

    // The returned element is the one placed in the file, and every later step works on it rather
    // than on the stub built above.
    callable = insertDeclarationBeforeAnchor(callable, anchor);

    SwiftCreateFromUsageUtils.fixAttributes(callable, call);

    TemplateBuilderImpl funBuilder = new TemplateBuilderImpl(callable);
    SwiftCreateFromUsageUtils.buildFunctionParameters(funBuilder, callable, parameterNamesMap);

    final SwiftFunctionResult functionResult = callable.getFunctionResult();
    if(functionResult != null) {
      SwiftCreateFromUsageUtils.buildFunctionResult(funBuilder, functionResult);
    }

    // allow descendants to add templates for other elements
    buildAdditionalVariables(funBuilder, callable);

    PsiFile psifile = declarationContainer.getContainingFile();
    // If no editor can be opened, the method returns and the inserted declaration stays in the
    // file as plain text.
    final Editor newEditor = SwiftTemplateUtils.positionCursor(project, psifile, callable);
    if (newEditor == null)
      return;
    final Document document = newEditor.getDocument();
    // PSI changes leave the document blocked for direct edits until the postponed operations are
    // flushed. This must come before deleteString below.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);

    // The template is built while the callable's text and ranges are still valid. Only then is
    // that text deleted, so that starting the template puts it back with its editable variables.
    Template template = funBuilder.buildTemplate();
    TextRange textRange = callable.getTextRange();
    document.deleteString(textRange.getStartOffset(), textRange.getEndOffset());

    startTemplate(template, callable, psifile, fillBody, newEditor, document, project);
  }

}
