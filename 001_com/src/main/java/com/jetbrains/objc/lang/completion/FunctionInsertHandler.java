/*
 * Completes C-family function symbols in two modes, chosen by the PSI element at the completion
 * site. At a declarator, getInsertion builds a typed signature. handleInsert then replaces the
 * typed range with it and adds the return type in front unless the declaration already names the
 * function after a type. It then moves the caret into the body and reformats. Elsewhere,
 * getInsertion builds a call with <#...#> parameter placeholders, and handleInsert hands off to
 * the base handler unless a compatible function pointer is expected. After insertion,
 * postInsertionHook corrects '.' versus '->' on a qualified expression.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.editor.completion.CallableInsertHandler;
import com.jetbrains.cidr.lang.psi.OCDeclaration;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.psi.OCQualifiedExpression;
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCNonStaticOperatorType;
import com.jetbrains.cidr.lang.types.OCCppReferenceType;
import com.jetbrains.cidr.lang.types.OCFunctionType;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.cidr.lang.util.OCElementUtil;
import com.jetbrains.cidr.lang.util.OCExpectedTypeUtil;

import java.util.List;

public class FunctionInsertHandler extends CallableInsertHandler<OCFunctionSymbol> {
  /**
   * Element at the completion site. An OCDeclarator selects declaration mode, and an
   * OCQualifiedExpression has its token checked. It may be null, in which case the expected-type
   * check in handleInsert is skipped.
   */
  private PsiElement insertionElement;

  FunctionInsertHandler(OCFunctionSymbol symbol, PsiElement element) {
    super(symbol);
    insertionElement = element;
  }

  @Override
  protected void postInsertionHook(InsertionContext context, LookupElement item) {
    changeQualifyingTokenIfNeeded(context, insertionElement);
  }

  /**
   * Rewrites the member-access token to match the qualifier: a qualifier whose guessed type is a
   * pointer needs '->', any other needs '.'. For example, completing after 'p.' where p is a
   * pointer turns the token into '->'. Elements other than qualified expressions are left
   * untouched.
   */
  public static void changeQualifyingTokenIfNeeded(InsertionContext context, PsiElement insertionElement) {
    if (insertionElement instanceof OCQualifiedExpression) {
      OCQualifiedExpression qualifiedExpression = (OCQualifiedExpression) insertionElement;
      String tokenText = qualifiedExpression.getQualifyingToken().getText();
      OCType ocType = qualifiedExpression.getQualifier().getResolvedType();
      
      // A C++ reference is stripped first, so a reference to a pointer counts as a pointer and a
      // reference to a struct as a struct.
      if (ocType instanceof OCCppReferenceType) {
        ocType = ((OCCppReferenceType)ocType).getRefType();
      }

      // an overloaded -> operator keeps the token as is
      if (tokenText.equals("->") && ocType instanceof OCStructType
          && OCNonStaticOperatorType.resolveDerefOperator(qualifiedExpression, ((OCStructType)ocType)) != null) {
        return;
      }

      boolean result;
      if (ocType.getGuessedType() instanceof OCPointerType) {
        result = tokenText.equals("->");
        tokenText = "->";
      }
      else {
        result = tokenText.equals(".");
        tokenText = ".";
      }

      // The document is edited only when the token differs, and it is committed right away so the
      // PSI matches the new text for later steps.
      if (!result) {
        Document document = context.getDocument();
        TextRange insertedElementRange = ((OCQualifiedExpression)insertionElement).getQualifyingToken().getTextRange();
        document.replaceString(insertedElementRange.getStartOffset(), insertedElementRange.getEndOffset(), tokenText);
        PsiDocumentManager.getInstance(context.getProject()).commitDocument(document);
      }
    }
  }

  @Override
  protected String getInsertion(InsertionContext context, LookupElement item) {
    StringBuilder insertion = new StringBuilder();
    insertion.append(mySymbol.getName());
    boolean needBrackets = true;

    // Only Tab completion looks at text past the tail offset; any other completion character
    // always falls through to the full argument list below.
    if (context.getCompletionChar() == '\t') {
      Document document = context.getDocument();
      CharSequence chars = document.getCharsSequence();
      // When Tab completes right in front of an existing "(", the existing argument list stays,
      // and only the name is returned below, unless the replacement runs up to a definition body.
      boolean hasBraces = chars.length() > context.getTailOffset() && chars.charAt(context.getTailOffset()) == '(';

      if (isInsertedAtDeclarator()) {
        CaretModel caretModel = context.getEditor().getCaretModel();
        String lookupString = item.getLookupString();
        int caretOffset = caretModel.getOffset();
        // Steps back from the caret by the lookup string's length to reach the start of the
        // completed name, then finds the enclosing declaration.
        int offsetBeforeString = caretOffset - lookupString.length();
        PsiElement element = context.getFile().findElementAt(offsetBeforeString);
        OCDeclaration parentDeclaration = PsiTreeUtil.getParentOfType(element, OCDeclaration.class, false);
        if (parentDeclaration instanceof OCFunctionDefinition) {
          // Inside a function definition the tail is stretched to the opening of the body, so the
          // old parameter list is replaced and no '{ }' is added, because a body already exists.
          context.setTailOffset(((OCFunctionDefinition) parentDeclaration).getBody().getTextRange().getStartOffset());
          needBrackets = false;
        }
      }
      if (hasBraces && needBrackets) {
        return insertion.toString();
      }
    }

    insertion.append('(');

    List<OCDeclaratorSymbol> parameters = mySymbol.getParameterSymbols();
    int size = parameters.size();
    boolean isVarArgs = mySymbol.isVararg();
    int currentParameterNumber;

    // With a variadic function of parameters a, b and a third, size is 3, so preLastParameterMark
    // is 1 and varArgMark is 2. The loop writes '<#a#>', then '<#b' without closing, then '...'
    // with the closing '#>', giving 'f(<#a#>, <#b, ...#>)'. Without varargs both marks are
    // Integer.MAX_VALUE and never match an index.
    int preLastParameterMark = isVarArgs ? size - 2 : Integer.MAX_VALUE;
    int varArgMark = isVarArgs ? size - 1: Integer.MAX_VALUE;

    for (int i = 0; i < parameters.size(); i++) {
      OCDeclaratorSymbol p = parameters.get(i);
      OCType type = p.getType();
      currentParameterNumber = i;
      // A void parameter, as in f(void), is dropped, giving 'f()'.
      if (type instanceof OCVoidType) {
        continue;
      }
      if (i > 0) {
        insertion.append(", ");
      }
      if (!isInsertedAtDeclarator()) {
        // Every index below varArgMark opens a placeholder; the i == 0 test also opens one when
        // '...' is the only parameter, giving 'f(<#...#>)'.
        if (currentParameterNumber == 0 || currentParameterNumber < varArgMark) {
          insertion.append("<#");
        }
        if (currentParameterNumber == varArgMark) {
          insertion.append("...");
        }
        else {
          appendParameterName(insertion, context.getFile(), p);
        }

        if (currentParameterNumber != preLastParameterMark) {
          insertion.append("#>");
        }
      }
      else {
        // Declaration mode writes the type and name with no placeholders; an unnamed parameter
        // yields just its type followed by a space.
        String parameterName = p.isUnnamed() ? "" : p.getName();
        insertion.append(type.getBestNameInContext(p.locateDefinition(),OCElementUtil.getTypeTextWithModifiers(p)));
        insertion.append(" ").append(parameterName);
      }
    }

    insertion.append(')');

    // A const function type keeps its qualifier after the parameter list, and an empty body is
    // added unless one already exists.
    if (isInsertedAtDeclarator()) {
      if (mySymbol.getType().isConst()) {
        insertion.append(" const ");
      }
      if (needBrackets) {
        insertion.append("{ }");
      }
    }

    return insertion.toString();
  }

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    if (isInsertedAtDeclarator()) {
      // All documents are committed first so the PSI used by the lookups below reflects the typed
      // text.
      PsiDocumentManager.getInstance(context.getProject()).commitAllDocuments();
      Document document = context.getDocument();
      String insertion = getInsertion(context, item);
      document.replaceString(context.getStartOffset(), context.getTailOffset(),insertion);
      // Committing after the replacement lets findElementAt below see the new signature.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(document);
      CaretModel caretModel = context.getEditor().getCaretModel();

      String lookupString = item.getLookupString();
      int caretOffset = caretModel.getOffset();
      int offsetBeforeString = caretOffset - lookupString.length();
      PsiElement element = context.getFile().findElementAt(offsetBeforeString);
      OCDeclaration parentDeclaration = PsiTreeUtil.getParentOfType(element, OCDeclaration.class, false);
      boolean nameSet = false;
      if (parentDeclaration != null) {
        PsiElement declType = parentDeclaration.getTypeElement();
        // nameSet is true when the declaration already has a non-empty type element and a single
        // declarator carrying the function's name, meaning a return type is present.
        if (declType != null && !OCElementUtil.isElementEmpty(declType) && parentDeclaration.getDeclarators().size() == 1) {
          OCDeclarator declarator = parentDeclaration.getDeclarators().get(0);
          String name = declarator.getName();
          nameSet = mySymbol.getName().equals(name);
        }
        // Otherwise the effective return type and a space are inserted at the start of the type
        // element, or of the whole declaration if it has none. Constructors and destructors take
        // no return type and are skipped.
        if (!nameSet && !mySymbol.getKind().isConstructorOrDestructor()) {
          PsiElement typeElement = declType == null ? parentDeclaration : declType;
          String typeName = mySymbol.getEffectiveType().getBestNameInContext(parentDeclaration, OCElementUtil.getReturnTypeTextWithModifiers(mySymbol));
          int insertStartOffset = typeElement.getTextRange().getStartOffset();
          document.insertString(insertStartOffset, typeName + " ");
        }
      }

      moveCaretToCallableBody(context, item);

      // When '{' triggered completion and the text already ends with a body, the typed brace is
      // not added, so no second brace appears.
      if (context.getCompletionChar() == '{' && insertion.endsWith("}")) {
        context.setAddCompletionChar(false);
      }
      OCChangeUtil.reformatTextIfNotInjected(context.getFile(), context.getStartOffset(), context.getStartOffset() + insertion.length());
    }
    else {
      // When the enclosing expression expects a pointer to a function type that the symbol is
      // compatible with, returning here skips the base handler's insertion entirely.
      if (insertionElement != null) {
        PsiElement parent = insertionElement.getParent();
        if (parent instanceof OCExpression) {
          List<OCType> expectedTypes = OCExpectedTypeUtil.getExpectedTypes((OCExpression)parent, false);
          for (OCType expectedType : expectedTypes) {
            if (expectedType instanceof OCPointerType &&
                ((OCPointerType) expectedType).getRefType() instanceof OCFunctionType &&
                ((OCFunctionType)((OCPointerType) expectedType).getRefType()).checkCompatible(mySymbol.getResolvedType(), insertionElement).getState() == OCType.TypeCheckState.OK) {
              return;
            }
          }
        }
      }
      super.handleInsert(context,item);
    }
  }

  private boolean isInsertedAtDeclarator() {
    return insertionElement instanceof OCDeclarator;
  }

}
