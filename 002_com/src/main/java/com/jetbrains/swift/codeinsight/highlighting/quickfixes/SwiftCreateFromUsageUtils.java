/*
 * Supports quick fixes that create a Swift declaration from an unresolved usage. The code chooses
 * where the new member or type goes, shapes its parameters, result, modifiers, generics and
 * inheritance from the call site and expected types, and then turns the inserted PSI into a live
 * template that the user edits. The member path runs in a fixed order: prepareFunctionParameters
 * and prepareFunctionResult rewrite the declaration, then buildFunctionParameters and
 * buildFunctionResult register template fields over the same elements. The parameter-name map
 * filled by the first parameter step is read by the second. Types follow
 * positionCaretAndStartTemplate, which can chain the initializer fix once its template ends. Two
 * nested visitors compute the access level for a new declaration and detect Self used in positions
 * that count under variance.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.inplace.MyLookupExpression;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.SwiftCodeGenerationUtils;
import com.jetbrains.swift.codeinsight.codestyle.SwiftReferenceAdjuster;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftAttributesHolder;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftLazyBinaryExpression;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftParameterTypeAnnotation;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftReturnStatement;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftStatementOwner;
import com.jetbrains.swift.psi.SwiftStructDeclaration;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;
import com.jetbrains.swift.psi.SwiftTypedElement;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftVoidType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.refactoring.SwiftNameSuggestionManager;
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil;
import com.jetbrains.swift.search.SwiftDefinitionsSearch;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGlobalProjectSymbolsCache;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCreateFromUsageUtils {

  /**
   * Variable name given to the type-keyword field in buildClassTemplate; the value of that field
   * is the kind (class, struct and so on) the user settles on.
   */
  public static final String TEMPLATE_TYPE_KIND_VAR_NAME = "TYPE_KIND_NAME";

  /**
   * Returns the element that a new declaration is placed relative to inside targetContext, or null
   * when no case applies. If the target is the reference's own file, it picks the top-level
   * statement whose range covers the reference's offset. If the target is the control-flow owner
   * around the reference, it defers to SwiftRefactoringUtil. If the target is a type with a
   * symbol, it searches that type's members via findAnchor.
   */
  @Nullable
  static PsiElement findAnchorAtContext(@NotNull SwiftReferenceElement element, @NotNull SwiftPsiElement targetContext, @NotNull SwiftDeclarationKind declarationKind) {
      PsiElement anchor = null;
      // The lookup is not strict, so when the reference itself is a control-flow owner it counts
      // as its own owner for the comparison below.
      SwiftControlFlowOwner elementFlowOwner = PsiTreeUtil.getContextOfType(element, false, SwiftControlFlowOwner.class);
      if (targetContext == element.getContainingFile()) {
          SwiftFile file = (SwiftFile)targetContext;
          // Example: with the reference at offset 120 and top-level statements spanning 0..80 and
          // 90..150, the second statement is chosen. A reference outside every statement's range
          // leaves the anchor null.
          anchor = file.getStatements()
                  .stream()
                  .filter(s -> s.getTextRange().contains(element.getTextOffset()))
                  .findFirst()
                  .orElse(null);
      } else if (targetContext == elementFlowOwner) {
          anchor = SwiftRefactoringUtil.findAnchor(element);
      } else if (targetContext instanceof SwiftTypeDeclaration) {
          SwiftTypeSymbol tyeSymbol = ((SwiftTypeDeclaration)targetContext).getSwiftSymbol();
          // A type declaration whose symbol cannot be computed gets no member search, so the
          // anchor stays null for it.
          if (tyeSymbol != null) {
              anchor = findAnchor((SwiftTypeDeclaration)targetContext, element, declarationKind);
          }
      }
      // A lazy binary expression is unwrapped to its inner expression. Any other anchor goes
      // through skipDocComment, so that a documentation comment stays attached to the member it
      // documents.
      return anchor instanceof SwiftLazyBinaryExpression ? ((SwiftLazyBinaryExpression) anchor).getExpression() : SwiftCodeGenerationUtils.skipDocComment(anchor);
  }

  /**
   * Adds modifiers to a freshly created declaration, based on the usage that led to it. Holders
   * that are not member declarations are left untouched. A callable created from a call first gets
   * its override/required specifiers. Then a static or class specifier and an access specifier are
   * set, each only when one was computed.
   */
  static void fixAttributes(@NotNull SwiftAttributesHolder attributesHolder, @NotNull SwiftReferenceElement reference) {
    SwiftAttributes attributes = attributesHolder.getAttributes();
    if (!(attributesHolder instanceof SwiftMemberDeclaration)) {
      return;
    }
    SwiftMemberDeclaration declaration = (SwiftMemberDeclaration)attributesHolder;
    if (declaration instanceof SwiftCallableDeclaration && reference instanceof SwiftCallExpression) {
      EnumSet<SwiftDeclarationSpecifiers> specifiers = getOverrideSpecifiers((SwiftCallExpression)reference, (SwiftCallableDeclaration)declaration);
      // An empty set means no super declaration or inherited initializer was matched, so the
      // existing specifiers are not replaced.
      if (!specifiers.isEmpty()) {
        attributes.setDeclarationSpecifiers(ContainerUtil.newArrayList(specifiers), true);
      }
    }
    SwiftDeclarationSpecifiers accessModifier = getAccessModifier(declaration, reference);
    SwiftDeclarationSpecifiers staticModifier = getStaticModifier(declaration, reference);
    if (staticModifier != null) {
      attributes.setDeclarationSpecifier(staticModifier, true);
    }
    if (accessModifier != null) {
      attributes.setDeclarationSpecifier(accessModifier, true);
    }
  }
  /**
   * A declaration built by the element factory can sit inside a DummyHolder before it is placed in
   * a file. In that case the holder's own context is the real surrounding element, so it is
   * skipped here.
   */
  @Nullable
  private static PsiElement getDummyContext(@NotNull PsiElement element) {
    PsiElement context = element.getContext();
    return context instanceof DummyHolder ? context.getContext() : context;
  }

  /**
   * Decides whether a new function or variable must be static. This holds when the usage sits in a
   * static context that belongs to the same type receiving the declaration, or when the reference
   * carries a class qualifier. Example: calling a missing helper() from a static method of class A
   * gives "class" for a function in A, while a struct or a variable gets "static". Other
   * declaration kinds get null.
   */
  @Nullable
  private static SwiftDeclarationSpecifiers getStaticModifier(@NotNull SwiftMemberDeclaration declaration, @NotNull SwiftReferenceElement reference) {
    if (!(declaration instanceof SwiftFunctionDeclaration) && !(declaration instanceof SwiftVariableDeclaration)) {
      return null;
    }
    boolean isStaticContext = hasStaticContext(reference);
    boolean hasClassQualifier = SwiftPsiImplUtil.hasClassQualifier(reference);
    PsiElement declarationContext = getDummyContext(declaration);
    SwiftTypeDeclaration containingClass = declarationContext instanceof SwiftTypeDeclaration ? (SwiftTypeDeclaration)declarationContext : null;
    // Takes the outermost control-flow owner under the nearest type, so a closure inside a static
    // method still reports the method, whose static-ness is what matters.
    SwiftControlFlowOwner refContext = getTopMostParentOfType(reference, SwiftControlFlowOwner.class, SwiftTypeDeclaration.class);
    // When the declaration has no enclosing type (for example a top-level function), this stays
    // false, so only a class qualifier can add static.
    boolean isSameDeclarationOwner = containingClass != null && SwiftPsiImplUtil.isSameTypeSymbol(refContext, containingClass.getSwiftSymbol());
    boolean addStatic = (isStaticContext && isSameDeclarationOwner) || hasClassQualifier;
    if (addStatic) {
      if (containingClass instanceof SwiftClassDeclaration && declaration instanceof SwiftFunctionDeclaration) {
        return SwiftDeclarationSpecifiers.CLASS;
      }
      return SwiftDeclarationSpecifiers.STATIC;
    }
    return null;
  }

  @Nullable
  private static SwiftDeclarationSpecifiers getAccessModifier(@NotNull SwiftMemberDeclaration declaration, @NotNull SwiftReferenceElement reference) {
    if (!(declaration instanceof SwiftTypeDeclaration) && !(declaration instanceof SwiftVariableDeclaration) && !(declaration instanceof SwiftCallableDeclaration)) {
      return null;
    }
    if (hasLocalScope(declaration)) {
      return SwiftDeclarationSpecifiers.INTERNAL;
    }
    return new TypeAccessAttributesVisitor(declaration, reference).getAccessModifiers();
  }

  /**
   * Rewrites the placeholder result clause of a newly created callable to match how the call's
   * value is used. The finally block deletes the placeholder whenever no replacement was
   * installed, so a call whose value is unused yields a callable with no result clause. A throwing
   * try around the call adds a throws clause in front of the result. The result type is the first
   * expected type at the call, rendered by getTypeText and then shortened.
   */
  public static void prepareFunctionResult(@NotNull SwiftCallableDeclaration<? extends SwiftCallableSymbol> callable, @NotNull SwiftCallExpression expression, 
                                             @Nullable SwiftTypeSymbol containingClass)
          throws IncorrectOperationException {
    SwiftFunctionResult newResult = null;
    SwiftFunctionResult oldResult = callable.getFunctionResult();
    // With no placeholder result there is nothing to replace or delete, so the method leaves
    // before the try block.
    if (oldResult == null) {
      return;
    }
    try {
      PsiElement context = expression.getContext();
      // A call standing directly in a statement owner produces no value for anyone, so the result
      // clause is dropped by the finally block.
      if (context == null || isStatementLevel(context)) {
        return;
      }
      // The search stops at control-flow and statement owners, so a try outside the current
      // closure or statement is not taken for this call.
      SwiftTryExpression tryExpression = PsiTreeUtil.getContextOfType(expression, SwiftTryExpression.class, true, SwiftControlFlowOwner.class, SwiftStatementOwner.class);
      SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(expression);
      if (tryExpression != null) {
        if (tryExpression.getTryOperator().isThrowing()) {
          SwiftThrowsClause throwsClause = factory.createThrowsClause("throws");
          callable.addBefore(throwsClause, oldResult);
        }
        // When the try expression itself is a whole statement, the throws clause is kept but the
        // result is removed, as with a bare call.
        if (isStatementLevel(context.getContext())) {
          return;
        }
      }
      List<SwiftExpectedTypeInfo> expectedTypeInto = SwiftExpectedTypeProvider.getExpectedTypes(expression, true);
      // Only the first expected type is used. For a call in an argument position with several
      // overload candidates, the other expectations are ignored.
      SwiftType expectedType = expectedTypeInto.size() > 0 ? expectedTypeInto.get(0).getType() : null;
      if (expectedType == null) {
        return;
      }
      expectedType = expectedType.resolveType();
      newResult = factory.createFunctionResult(getTypeText(expectedType, containingClass));
      // replace returns the element actually inserted into the tree. A null result leaves
      // newResult null, so the finally block removes the old placeholder.
      newResult = (SwiftFunctionResult)oldResult.replace(newResult);
      if (newResult == null) {
        return;
      }
      SwiftTypedElement resultTypeElement = newResult.getTypeElement();
      if (resultTypeElement == null) {
        return;
      }
      // The type text may be fully qualified, so references are shortened after insertion, when
      // the element has a file context to resolve against.
      SwiftReferenceAdjuster.shortenReferences(resultTypeElement);
    } finally {
      if (newResult == null) {
        oldResult.delete();
      }
    }
  }

  /**
   * Makes the result type an editable template field whose initial value is the type text already
   * written by prepareFunctionResult. Nothing is registered when the clause has no type element.
   */
  static void buildFunctionResult(@NotNull TemplateBuilderImpl builder, @NotNull SwiftFunctionResult functionResult)
          throws IncorrectOperationException {
    SwiftTypedElement resultTypeElement = functionResult.getTypeElement();
    if (resultTypeElement == null) {
      return;
    }
    builder.replaceElement(resultTypeElement, new TextExpression(resultTypeElement.getText()));
  }

  /**
   * A statement may be wrapped in a lazy binary expression. One level of that wrapper is skipped
   * before checking for a statement owner.
   */
  private static boolean isStatementLevel(@Nullable PsiElement context) {
    if (context instanceof SwiftLazyBinaryExpression) {
      context = context.getContext();
    }
    return context instanceof SwiftStatementOwner;
  }

  /**
   * Creates one parameter in the callable's first parameter clause for each argument of the call,
   * plus one for a trailing closure, in call order. Argument labels are reserved in usedNames
   * first, so suggested internal names never repeat a label. For every created parameter,
   * parameterNamesMap records its name together with the name suggestions, and
   * buildFunctionParameters reads them later. Example: f(1, width: w) { } gives argTotal 3 and
   * parameters numbered 1 to 3.
   */
  public static void prepareFunctionParameters(@NotNull SwiftCallableDeclaration<? extends SwiftCallableSymbol> function,
                                                 @NotNull SwiftCallExpression callExpression,
                                                 @Nullable SwiftTypeSymbol containingClass,
                                                 @NotNull Map<String, List<String>> parameterNamesMap)
          throws IncorrectOperationException {
    SwiftParenthesizedArgumentList argumentList = callExpression.getArgumentList();
    List<SwiftArgument> arguments = argumentList != null ? argumentList.getArgumentList() : null;
    List<SwiftParameterClause> clauseList = function.getParameterClauseList();
    // A callable without a parameter clause cannot take parameters, so the call's arguments are
    // ignored.
    SwiftParameterClause parameterClause = clauseList.size() > 0 ? clauseList.get(0) : null;
    if (parameterClause == null) {
      return;
    }
    SwiftClosureExpression tailClosure = callExpression.getTailClosure();
    int argTotal = arguments != null ? arguments.size() : 0;
    // The trailing closure counts toward the total, so addParameter's comma handling treats it as
    // the final parameter.
    argTotal += tailClosure != null ? 1 : 0;
    if (argTotal == 0) {
      return;
    }
    Set<String> usedNames = ContainerUtil.newHashSet();
    int i = 0;
    if (arguments != null) {
      List<String> externalNames = arguments.stream().filter(a -> a.isNamed()).map(a -> a.getName()).collect(Collectors.toList());
      usedNames.addAll(externalNames);
      for (SwiftArgument argument : arguments) {
        SwiftExpression expression = argument.getExpression();
        // An argument with no expression gets no parameter and does not advance the counter, so
        // numbering stays dense over the parameters actually created.
        if (expression == null) {
          continue;
        }
        String externalName = argument.getName();
        i++;
        addParameter(parameterClause, expression, i, argTotal, externalName, usedNames, parameterNamesMap, containingClass);
      }
    }
    if (tailClosure != null) {
      i++;
      addParameter(parameterClause, tailClosure, i, argTotal, null, usedNames, parameterNamesMap, containingClass);
    }
  }

  /**
   * Turns the parameters written by prepareFunctionParameters into template fields, one parameter
   * at a time. The assert requires every parameter in the first clause to have an entry in
   * parameterNamesMap, which holds only for parameters created through createParameter. When there
   * are two or more parameters the clause is reformatted, because addParameter inserted bare comma
   * leaves without spacing.
   */
  public static void buildFunctionParameters(@NotNull TemplateBuilderImpl builder,
                                               @NotNull SwiftCallableDeclaration<? extends SwiftCallableSymbol> callable, @NotNull Map<String, List<String>> parameterNamesMap)
          throws IncorrectOperationException {
    // The callable may have been invalidated by earlier edits, such as the reformat in
    // prepareFunctionResult's caller. An invalid element has no usable tree, so nothing is built.
    if (!callable.isValid()) {
      return;
    }
    List<SwiftParameterClause> list = callable.getParameterClauseList();
    SwiftParameterClause parameterClause = list.size() > 0 ? list.get(0) : null;
    if (parameterClause == null) {
      return;
    }
    List<SwiftParameter> parameters = parameterClause.getParameterList();
    for (SwiftParameter parameter : parameters) {
      List<String> names = parameterNamesMap.get(parameter.getName());
      assert names != null;
      callable = buildParameter(builder, callable, parameter, names);
    }
    if (parameters.size() > 1) {
      CodeStyleManager.getInstance(callable.getProject()).reformat(parameterClause, true);
    }
  }

  /**
   * Registers template fields for one parameter: its internal name (when it is a separate
   * identifier) and its type. A label-only parameter such as width: Int shares one identifier for
   * label and name, so only its type is editable. Otherwise the current name is appended to names
   * if missing. With two or more names, a lookup offers them with the first as default; a single
   * name becomes a plain text field. The callable is returned unchanged.
   */
  private static SwiftCallableDeclaration<? extends SwiftCallableSymbol> buildParameter(@NotNull TemplateBuilderImpl builder,
                                                                                       @NotNull SwiftCallableDeclaration<? extends SwiftCallableSymbol> callable,
                                                                                       @NotNull SwiftParameter parameter,
                                                                                       @NotNull List<String> names) {
    Expression nameIdExpression = null;
    SwiftPattern nameId = parameter.getNameIdentifier();
    SwiftPattern externalNameId = parameter.getExternalNameIdentifier();

    // Example: for _ value: Int the name and the external "_" are different patterns, so value
    // becomes a field. For width: Int both are the same pattern and the name is left fixed.
    if (nameId != externalNameId)  {
      if (!names.contains(parameter.getName())) {
        names.add(parameter.getName());
      }
      if (names.size() > 1) {
        nameIdExpression = new MyLookupExpression(
                names.get(0), ContainerUtil.newLinkedHashSet(names), null, null, false, null);
      }
      else {
        nameIdExpression = new TextExpression(parameter.getName());
      }
    }

    SwiftTypeAnnotation typeAnnotation = parameter.getParameterTypeAnnotation();
    SwiftTypedElement typeElement = null;
    if (typeAnnotation != null) {
      typeElement = typeAnnotation.getTypeElement();
    }

    if (nameIdExpression != null) {
      builder.replaceElement(nameId, nameIdExpression);
    }

    if (typeElement != null) {
      // The type text is copied as the field's initial value, so accepting the template keeps the
      // inferred type.
      builder.replaceElement(typeElement, new TextExpression(typeElement.getText()));
    }
    return callable;
  }

  /**
   * Creates the parameter for argument number argNum and inserts it before the clause's last
   * child, so parameters appear in call order. From the second parameter on, a comma leaf is
   * attached to the nearest non-whitespace element in front of the new parameter, which is the
   * previous parameter. Example: inserting the second of three parameters puts the comma right
   * after the first parameter, before any whitespace. Finally the type is adjusted for old Swift
   * versions and its references are shortened.
   */
  private static void addParameter(@NotNull SwiftParameterClause parameterClause,
                                   @NotNull SwiftExpression argExpression,
                                   int argNum,
                                   int argumentsTotal,
                                   @Nullable String externalName,
                                   @NotNull Set<String> usedNames,
                                   @NotNull Map<String, List<String>> parameterNamesMap,
                                   @Nullable SwiftTypeSymbol containingClass) {

    SwiftParameter parameter = createParameter(argNum, argExpression, externalName, usedNames, parameterNamesMap, containingClass);
    parameter = (SwiftParameter)parameterClause.addBefore(parameter, parameterClause.getLastChild());
    if (argNum > 1 && argNum <= argumentsTotal) {
      PsiElement prevSibling = parameter.getPrevSibling();
      // Whitespace between the previous parameter and the new one is skipped, so the comma lands
      // directly after the previous parameter's text.
      while (prevSibling.getNode().getElementType() == TokenType.WHITE_SPACE) {
        prevSibling = prevSibling.getPrevSibling();
      }
      prevSibling.getNode().addLeaf(SwiftParserTypes.COMMA, ",", null);
    }

    SwiftTypeAnnotation typeAnnotation = parameter.getParameterTypeAnnotation();
    if (typeAnnotation != null) {
      // Below Swift 3, createParameter has already written inout before the name. Any INOUT token
      // left in the type annotation is therefore taken out, which keeps a single inout marker.
      if (SwiftCompilerSettings.getSwiftVersion(argExpression).lessThan(3)) {
        ASTNode inoutNode = typeAnnotation.getNode().findChildByType(SwiftParserTypes.INOUT);
        if (inoutNode != null) {
          typeAnnotation.getNode().removeChild(inoutNode);
        }
      }
      SwiftTypedElement typeElement = typeAnnotation.getTypeElement();
      SwiftReferenceAdjuster.shortenReferences(typeElement);
    }
  }


  /**
   * Builds the parameter text and its name suggestions from one argument. Case one: for the first
   * argument under Swift below 3, the text is "label name" or "name", with a unique suggested
   * name. Case two: for any other labelled argument, the label alone is the name and the only
   * suggestion. Case three: an unlabelled argument becomes "_ name". A new internal name goes into
   * usedNames, so later arguments get different names. get(0) requires suggestNames to return at
   * least one name.
   */
  private static SwiftParameter createParameter(int i,
                                                @NotNull SwiftExpression argExpression,
                                                @Nullable String externalName,
                                                @NotNull Set<String> usedNames,
                                                Map<String, List<String>> parameterNamesMap,
                                                @Nullable SwiftTypeSymbol containingClass) {
    StringBuilder placeholder = new StringBuilder();
    SwiftType argumentType = argExpression.getType().resolveType();
    // Under Swift below 3 the inout marker of an inout argument is written before the name, as
    // "inout x".
    if (argumentType.isInout() && SwiftCompilerSettings.getSwiftVersion(argExpression).lessThan(3)) {
      placeholder.append("inout ");
    }
    String internalName = null;
    List<String> suggestedNames;
    if (i == 1 && SwiftCompilerSettings.getSwiftVersion(argExpression).lessThan(3)) {
      suggestedNames = SwiftNameSuggestionManager.suggestNames(argExpression);
      suggestedNames = suggestedNames.stream().map(s -> SwiftNameSuggestionManager.makeUniqueName(s, usedNames)).collect(Collectors.toList());
      internalName = suggestedNames.get(0);
      if (externalName != null) {
        placeholder.append(externalName).append(" ").append(internalName);
      }
      else {
        placeholder.append(internalName);
      }
    }
    else if (externalName != null) {
      // A labelled argument keeps its label as the parameter name, so the suggestion list holds
      // only that label and buildParameter adds nothing to choose from.
      suggestedNames = ContainerUtil.newArrayList(externalName);
      placeholder.append(externalName);
    }
    else {
      suggestedNames = SwiftNameSuggestionManager.suggestNames(argExpression);
      suggestedNames = suggestedNames.stream().map(s -> SwiftNameSuggestionManager.makeUniqueName(s, usedNames)).collect(Collectors.toList());
      internalName = suggestedNames.get(0);
      // The "_" external name lets the call site keep passing this argument without a label, as
      // the usage does.
      placeholder.append("_").append(" ").append(internalName);
    }
    if (internalName != null) {
      usedNames.add(internalName);
    }
    // The type comes from the argument's resolved type through getTypeText, with containingClass
    // deciding how Self is rendered.
    SwiftParameter parameter = SwiftPsiElementFactory.getInstance(argExpression).createParameter(placeholder.toString(), getTypeText(argumentType, containingClass));
    // The key is the name read back from the created parameter, which is exactly what
    // buildFunctionParameters looks up.
    parameterNamesMap.put(parameter.getName(), suggestedNames);
    return parameter;
  }

  /**
   * Renders a type as source text for a generated declaration. A nil literal becomes "Any?", since
   * it only says the value is optional. An unknown type and Any both become "Any". Every other
   * type uses its presentation, with Self resolution chosen by shouldResolveSelf.
   */
  @NotNull
  static String getTypeText(@NotNull SwiftType type, @Nullable SwiftTypeSymbol containingClass) {
    if (type == SwiftType.NIL) {
      return "Any?";
    }
    else if (type == SwiftType.UNKNOWN || type == SwiftType.ANY) {
      return "Any";
    }
    return type.getPresentation(new SwiftTypePresentationKind(true, shouldResolveSelf(type, containingClass), null));
  }

  /**
   * Returns false, so Self-related types are kept as written, only when the declaration is being
   * added to a protocol and the type's class is either (a) a protocol with associated types or
   * Self requirements, or (b) related to that protocol as tested by checkInheritorOrSelf, for
   * example the same protocol. With no containing type, a non-protocol container or an unresolved
   * type, the result is true.
   */
  private static boolean shouldResolveSelf(@NotNull SwiftType type, @Nullable SwiftTypeSymbol containingTypeSymbol) {
    if (containingTypeSymbol == null) return true;
    SwiftTypeSymbol containingClass = SwiftTypeUtil.resolveClassTypeSymbol(containingTypeSymbol.getSwiftType());
    if (!(containingClass instanceof SwiftProtocolSymbol)) {
      return true;
    }
    SwiftTypeSymbol resolvedTypeClass = SwiftTypeUtil.resolveClassTypeSymbol(type);
    if (resolvedTypeClass == null) {
      return true;
    }

    if (resolvedTypeClass instanceof SwiftProtocolSymbol) {
      SwiftProtocolSymbol symbol = (SwiftProtocolSymbol)resolvedTypeClass;
      if (!symbol.getAssociatedTypes().isEmpty() || hasSelfRequirement(symbol)) {
        return false;
      }
    }
    return !SwiftSearchUtil.checkInheritorOrSelf(containingClass, resolvedTypeClass, containingTypeSymbol.getContainingPsiFile());
  }
  /**
   * Tests whether any member of the protocol mentions Self in a counting position. Functions are
   * checked with variance starting covariant, and properties are checked invariantly. Processing
   * stops at the first member that sets the flag, so later members cannot reset it to false. The
   * flag therefore ends true exactly when some member qualifies.
   */
  public static boolean hasSelfRequirement(@NotNull SwiftProtocolSymbol symbol) {
    MostlySingularMultiMap<String, SwiftSymbolResult<? extends SwiftMemberSymbol>> members = symbol.getAllMembers();
    Ref<Boolean> hasSelfRequirement = Ref.create(false);
    members.processAllValues(symbolResult -> {
      SwiftMemberSymbol member = symbolResult.getSymbol();
      if (member instanceof SwiftFunctionSymbol) {
        SwiftFunctionType fType = ((SwiftFunctionSymbol)member).getSwiftDeclaredType();
        hasSelfRequirement.set(hasSelfTypeRequirement(fType, true));
      }
      else if (member instanceof SwiftPropertySymbol) {
        SwiftType varType = member.getSwiftType();
        // A property without a type is treated as having no Self requirement.
        hasSelfRequirement.set(varType != null && hasSelfTypeRequirement(varType, false));
      }
      return !hasSelfRequirement.get();
    });
    return hasSelfRequirement.get();
  }

  /**
   * With checkVariance true the walk starts covariant, so a Self used purely as a result does not
   * count. With false it starts invariant, and any Self counts.
   */
  private static boolean hasSelfTypeRequirement(@NotNull SwiftType type, boolean checkVariance) {
    return type.accept(new SwiftSelfTypeRequirementVisitor(checkVariance));
  }

  /**
   * Returns an extension of the type declared in the project (library symbols are excluded), or
   * null when none exists or the symbol has no project. Extensions are found by the type's name.
   * When there are several, they are ordered by SwiftTemplateUtils.doCompareStatic relative to
   * place, and the first one wins.
   */
  @Nullable
  public static SwiftExtensionSymbol getExtensionFromProject(@NotNull SwiftTypeSymbol symbol, @NotNull PsiElement place) {
    Project project = symbol.getProject();
    if (project == null) return null;

    List<SwiftExtensionSymbol> ourExtensions = ContainerUtil.newArrayList();
    SwiftGlobalProjectSymbolsCache.processExtensionSymbolsByClass(project, symbol1 -> {
      if (!SwiftPsiImplUtil.isLibrarySymbol(symbol1)) {
        ourExtensions.add(symbol1);
      }
      return true;
    }, symbol.getName());
    if (ourExtensions.size() > 1) {
      ourExtensions.sort((s1, s2) -> {
        return SwiftTemplateUtils.doCompareStatic(s1, s2, place);
      });
    }
    return ourExtensions.isEmpty() ? null : ourExtensions.get(0);
  }

  /**
   * Picks the member a new declaration is placed relative to in targetClass. A type with no member
   * declarations, or with no member matching the rule for the kind, yields the type's last child.
   * Fields take the first member that is not a variable or lies after the usage. Initializers take
   * the first callable that is not an initializer. Methods in the type containing the usage take
   * the first non-variable member after it. Everything else takes the first member after the
   * usage.
   */
  @Nullable
  public static PsiElement findAnchor(@NotNull SwiftTypeDeclaration targetClass, @NotNull SwiftReferenceElement refElement, @NotNull SwiftDeclarationKind kind) {
    List<SwiftMemberDeclaration> classMembers = ContainerUtil.newArrayList();
    // Only direct children are considered, so members of nested types never become anchors.
    for (PsiElement c: targetClass.getChildren()) {
      if (c instanceof SwiftMemberDeclaration) {
        classMembers.add((SwiftMemberDeclaration)c);
      }
    }
    if (classMembers.isEmpty()) {
      return targetClass.getLastChild();
    }
    SwiftMemberDeclaration member;
    if (kind == SwiftDeclarationKind.field) {
      member = classMembers.stream().filter(m -> {
        // Example: in class { var a; var b; func f() { use(c) } } with the usage inside f, a and b
        // are skipped and f is chosen, which keeps the new field beside the leading variables.
        return (!(m instanceof SwiftVariableDeclaration)) || m.getTextOffset() > refElement.getTextOffset();
      })
      .findFirst()
      .orElse(null);
    }
    else if (kind == SwiftDeclarationKind.initializer) {
      member = classMembers.stream().filter(m -> {
        return m instanceof SwiftCallableDeclaration && !(m instanceof SwiftInitializerDeclaration);
      })
      .findFirst()
      .orElse(null);

    }
    else if (kind == SwiftDeclarationKind.method && targetClass == PsiTreeUtil.getContextOfType(refElement, SwiftTypeDeclaration.class)) {
      // Example: with members var x, func f() containing the usage, and func g(), only g lies
      // after the usage, so g is chosen.
      member = classMembers.stream().filter(m -> {
        return (!(m instanceof SwiftVariableDeclaration)) && m.getTextOffset() > refElement.getTextOffset();
      })
      .findFirst()
      .orElse(null);
    }
    else {
      member = classMembers.stream().filter(m -> {
        return m.getTextOffset() > refElement.getTextOffset();
      })
      .findFirst()
      .orElse(null);
    }
    return member == null ? targetClass.getLastChild() : member;
  }

  /**
   * Climbs from element through successive ancestors of type aClass without passing a stopAt
   * element, and returns the outermost one found. Returns null when there is none. Example: for a
   * closure inside a method inside a class, with both being control-flow owners below the class,
   * the method is returned.
   */
  @Nullable
  private static <T extends PsiElement> T getTopMostParentOfType(@NotNull PsiElement element, @NotNull Class<T> aClass, @NotNull Class<? extends PsiElement> stopAt) {
    PsiElement answer = PsiTreeUtil.getParentOfType(element, aClass, true, stopAt);
    while (true) {
      PsiElement next = PsiTreeUtil.getParentOfType(answer, aClass, true, stopAt);
      if (next == null) {
        break;
      }
      answer = next;
    }
    //noinspection unchecked
    return (T)answer;
  }

  /**
   * Decides static context from the outermost control-flow owner under the nearest type, so nested
   * closures inherit the static-ness of the method that holds them.
   */
  @Contract("null -> false")
  static <T extends SwiftReferenceElement> boolean hasStaticContext(@Nullable T element) {
    if (element == null) return false;
    SwiftControlFlowOwner refContext = getTopMostParentOfType(element, SwiftControlFlowOwner.class, SwiftTypeDeclaration.class);
    return SwiftPsiImplUtil.isStaticContext(refContext);
  }

  /**
   * Places the caret for editing a generated body. l and r are the first and last non-whitespace
   * siblings strictly inside the braces. For a whitespace-only body they cross over, so l is the
   * closing brace and r the opening one, which makes start greater than end. In that case a new
   * indented line is opened. Otherwise the last statement, if any, is selected with the caret at
   * its start.
   */
  static void setupEditorForBlock(@NotNull SwiftCodeBlock codeBlock, @NotNull Editor editor, @NotNull Project project) {
    PsiElement l = PsiTreeUtil.skipSiblingsForward(codeBlock.getFirstChild(), PsiWhiteSpace.class);
    PsiElement r = PsiTreeUtil.skipSiblingsBackward(codeBlock.getLastChild(), PsiWhiteSpace.class);
    int start = -1;
    int end = -1;
    if (l != null && r != null) {
      start = l.getTextRange().getStartOffset();
      end = r.getTextRange().getEndOffset();
    }

    // Example: with "{" at 10, a newline at 11 and "}" at 12, start is 12 and end is 11. The caret
    // moves to 12, the indent is inserted, and a newline is added without moving the caret. The
    // caret then ends at 12 plus the indent length, with the brace on the following line. For "{}"
    // with no whitespace, start equals end and this branch is skipped.
    if (start > 0 && end > 0 && start > end) {
      editor.getCaretModel().moveToOffset(Math.min(start, end) + 1);
      CodeStyleManager styleManager = CodeStyleManager.getInstance(project);
      String lineIndent = styleManager.getLineIndent(codeBlock.getContainingFile(), Math.min(start, end));
      lineIndent = lineIndent != null ? lineIndent : "";
      EditorModificationUtil.insertStringAtCaret(editor, lineIndent);
      EditorModificationUtil.insertStringAtCaret(editor, "\n", false, false);
      editor.getCaretModel().moveToOffset(Math.min(start, end) + 1 + lineIndent.length());
    } else {
      List<SwiftStatement> statements = codeBlock.getStatements();
      int size = statements.size();
      if (size > 0) {
        SwiftStatement last = statements.get(size -1);
        TextRange stmtRange = last.getTextRange();
        editor.getCaretModel().moveToOffset(stmtRange.getStartOffset());
        editor.getSelectionModel().setSelection(stmtRange.getStartOffset(), stmtRange.getEndOffset());

      }
    }
  }

  /**
   * Fills the code template named "Swift Implemented Method Body.swift" with RETURN_TYPE and
   * DEFAULT_RETURN_VALUE taken from the return type. The other properties fall back to the
   * manager's defaults through the Properties defaults chain. Returns null when the template is
   * absent or when rendering throws; the error is logged.
   */
  @Nullable
  private static String generateFunctionBodyText(Project project, @NotNull SwiftType returnType) {
    String templateName = "Swift Implemented Method Body.swift";
    FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(project);
    FileTemplate bodyTemplate = fileTemplateManager.getCodeTemplate(templateName);
    if (bodyTemplate != null) {
      Properties templateProperties = new Properties(fileTemplateManager.getDefaultProperties());
      templateProperties.setProperty("RETURN_TYPE", SwiftTemplateUtils.getTemplateReturnType(returnType));
      templateProperties.setProperty("DEFAULT_RETURN_VALUE", SwiftTemplateUtils.getDefaultReturnValue(returnType));
      try {
        return bodyTemplate.getText(templateProperties);
      }
      catch (Throwable e) {
        OCLog.LOG.error(String.format("Unable to load template for file template '%s'!", fileTemplateManager.internalTemplateToSubject(templateName)), e);
      }
    }
      return null;
  }


  /**
   * A function without a result clause, or with a clause lacking a type element, is treated as
   * returning Void.
   */
  @Nullable
  static String getBodyText(@NotNull SwiftFunctionDeclaration function, @NotNull Project project) throws IncorrectOperationException {
    SwiftFunctionResult funResult = function.getFunctionResult();
    SwiftType returnType = funResult != null && funResult.getTypeElement() != null ? funResult.getTypeElement().getType() : SwiftType.VOID;
    return generateFunctionBodyText(project, returnType);
  }

  /**
   * True when element is the qualifier of the reference expression around it, as a in a.b. Such an
   * element is the first part of a dotted name rather than a standalone reference.
   */
  public static boolean isCompoundIdentifierStart(@NotNull SwiftQualifiedReferenceElement element) {
    PsiElement context = element.getContext();
    return context instanceof SwiftReferenceExpression && ((SwiftReferenceExpression)context).getQualifier() == element;
  }

  /**
   * A declaration is local when its real context (after any DummyHolder) is neither a file nor a
   * type, for example a function body. Null counts as not local.
   */
  @Contract("null -> false")
  private static boolean hasLocalScope(PsiElement context) {
    if (context == null) return false;
    PsiElement parentContext = getDummyContext(context);
    return !(parentContext instanceof SwiftFile) && !(parentContext instanceof SwiftTypeDeclaration);
  }

  /**
   * True only for a class whose inheritance clause names at least one type whose symbol resolves
   * to a declaration kind reporting isImplementationType. Unresolved inherited types are ignored.
   */
  public static boolean needCallSuper(@NotNull SwiftTypeDeclaration typeDeclaration) {
    if (!(typeDeclaration instanceof SwiftClassDeclaration)) {
      return false;
    }
    SwiftTypeInheritanceClause inheritanceClause = typeDeclaration.getTypeInheritanceClause();
    if (inheritanceClause == null) return false;

    for (SwiftType type : inheritanceClause.getTypes()) {
      SwiftTypeSymbol superSymbol = SwiftTypeUtil.resolveClassTypeSymbol(type);

      SwiftDeclarationKind superKind = superSymbol != null ? superSymbol.getDeclarationKind() : null;
      if (superKind != null && superKind.isImplementationType()) {
        return true;
      }
    }
    return false;
  }


  /**
   * Replaces everything strictly between the block's first and last character with finalBodyText,
   * assuming the block text starts and ends with its braces. Example: a block at 40..45 has 41..44
   * deleted and the text inserted at 41. An empty text leaves "{}". The document is committed so
   * that the PSI matches before the block is reformatted, and the reformatted block is returned.
   */
  static SwiftCodeBlock insertBodyText(@NotNull SwiftCodeBlock oldBlock, @NotNull Document newDocument, @NotNull String finalBodyText, @NotNull Project project) {
    TextRange oldBodyRange = oldBlock.getTextRange();
    newDocument.deleteString(oldBodyRange.getStartOffset() + 1, oldBodyRange.getEndOffset() - 1);
    if (!StringUtil.isEmpty(finalBodyText)) {
      newDocument.insertString(oldBodyRange.getStartOffset() + 1, finalBodyText);
    }
    PsiDocumentManager.getInstance(project).commitDocument(newDocument);
    return (SwiftCodeBlock)CodeStyleManager.getInstance(project).reformat(oldBlock);
  }

  /**
   * Sets where the caret lands when the initializer template ends. Without a body, it goes after
   * the last child, but only if something follows it. With a body in a type that has an
   * inheritance clause, the first call expression directly in the block (the super call) gets the
   * end just after its argument list's first child, which lands inside the parentheses. Otherwise
   * the end goes right after the block's opening element.
   */
  static void setEndVariable(@NotNull TemplateBuilderImpl builder, @NotNull SwiftInitializerDeclaration initializer) {
    SwiftCodeBlock block = initializer.getCodeBlock();
    SwiftTypeDeclaration clazz = initializer.getContainingClass();
    if (block == null) {
      PsiElement lastChild = initializer.getLastChild();
      if (lastChild != null && lastChild.getNextSibling() != null) {
        builder.setEndVariableAfter(lastChild);
      }
      return;
    }

    boolean hasSuper = clazz != null && clazz.getTypeInheritanceClause() != null;
    SwiftCallExpression superCall = null;
    if (hasSuper) {
      superCall = PsiTreeUtil.getChildOfType(block, SwiftCallExpression.class);
    }
    if (superCall != null && superCall.getArgumentList() != null) {
      builder.setEndVariableAfter(superCall.getArgumentList().getFirstChild());
    }
    else {
      builder.setEndVariableAfter(block.getFirstChild());
    }
  }

  /**
   * Derives the override and required specifiers for a callable created from a call. Super methods
   * are scanned until any flag is set, so later super methods are not examined. Each flag only
   * ever goes from false to true. In a class, an initializer that matches a protocol requirement
   * or a required super initializer returns just required. Otherwise override is added for a
   * non-private class super member, or when a synthetic initializer inherited from a superclass is
   * related to ours through checkInheriting.
   */
  @NotNull
  static EnumSet<SwiftDeclarationSpecifiers> getOverrideSpecifiers(@NotNull SwiftCallExpression call,
                                                                     @NotNull SwiftCallableDeclaration<? extends SwiftCallableSymbol> callable) {
    Ref<Boolean> overridesInClass = Ref.create(false);
    Ref<Boolean> overridesInProtocol = Ref.create(false);
    Ref<Boolean> isRequiredInSuper = Ref.create(false);

    EnumSet<SwiftDeclarationSpecifiers> result = EnumSet.noneOf(SwiftDeclarationSpecifiers.class);
    SwiftDefinitionsSearch.getSuperMethods(callable)
            .forEach(superMethod -> {
              SwiftCallableSymbol i = (SwiftCallableSymbol)superMethod;
              boolean isProtocolMember = i.getContainingTypeSymbol() instanceof SwiftProtocolSymbol;
              if (!overridesInProtocol.get()) {
                overridesInProtocol.set(isProtocolMember);
              }
              if (!isRequiredInSuper.get()) {
                isRequiredInSuper.set(i.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED));
              }
              if (!overridesInClass.get()) {
                boolean isPrivate = i.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE);
                overridesInClass.set(!isProtocolMember && !isPrivate);
              }
              // The search continues only while no flag is set. Otherwise it stops after the current
              // one.
              return !overridesInClass.get() && !overridesInProtocol.get() && !isRequiredInSuper.get();
            });

    SwiftTypeDeclaration containingClass = callable.getContainingClass();
    if (callable instanceof SwiftInitializerDeclaration && containingClass instanceof SwiftClassDeclaration) {
      // This early return skips the override check, so such an initializer gets required alone.
      if (overridesInProtocol.get() || isRequiredInSuper.get()) {
        return EnumSet.of(SwiftDeclarationSpecifiers.REQUIRED);
      }
      // An initializer called through a metatype, such as T.init() where T is a class type, must
      // exist in subclasses too. It gets required unless the class is final, since a final class
      // has no subclasses.
      if (call.getInvokedExpression() instanceof SwiftQualifiedReferenceElement) {
        SwiftPsiElement qualifier = ((SwiftQualifiedReferenceElement)call.getInvokedExpression()).getQualifier();
        if (qualifier instanceof SwiftTypedElement) {
          SwiftType type = ((SwiftTypedElement)qualifier).getType();
          if (type instanceof SwiftMetaType && !containingClass.getAttributes().hasDeclarationSpecifier(SwiftDeclarationSpecifiers.FINAL)) {
            result.add(SwiftDeclarationSpecifiers.REQUIRED);
          }
        }
      }
    }
    if (overridesInClass.get()) {
      result.add(SwiftDeclarationSpecifiers.OVERRIDE);
    }
    else {
      // Example: with class B: A, where A only has a synthesized init(), creating init() from B()
      // finds that synthetic initializer, and checkInheriting decides whether override is added.
      SwiftInitializerSymbol defaultInitInParent = findInheritedDefaultInitializer(callable);
      if (defaultInitInParent != null) {
        SwiftCallableSymbol ourInit = callable.getSwiftSymbol();
        if (ourInit != null && SwiftSearchUtil.checkInheriting(defaultInitInParent, ourInit)) {
          result.add(SwiftDeclarationSpecifiers.OVERRIDE);
        }
      }
    }
    return result;
  }

  @Nullable
  private static SwiftInitializerSymbol findInheritedDefaultInitializer(@NotNull SwiftCallableDeclaration callable) {
    SwiftTypeDeclaration containingClass = callable.getContainingClass();
    SwiftTypeSymbol containingClassSymbol = containingClass != null ? containingClass.getSwiftSymbol() : null;
    return containingClassSymbol != null ? getInheritedDefaultInitializer(containingClassSymbol, callable) : null;
  }

  /**
   * Finds a synthetic initializer provided by a superclass of classSymbol, or null. Only class
   * symbols with supertypes are searched, and protocol supertypes are skipped. The processor
   * matches initializers named init and stops processing a type as soon as it records a synthetic
   * one. context is the position the resolution runs from.
   */
  @Nullable
  private static SwiftInitializerSymbol getInheritedDefaultInitializer(@NotNull SwiftTypeSymbol classSymbol, @NotNull final PsiElement context) {
    if (!(classSymbol instanceof SwiftClassSymbol)) return null;
    List<SwiftClassType> superTypes = classSymbol.getSuperTypes();
    if (superTypes.isEmpty()) return null;
    Ref<SwiftInitializerSymbol> result = Ref.create(null);
    ResolveState state = ResolveState.initial();
    SwiftSymbolProcessor processor = new SwiftAbstractSymbolProcessor<SwiftInitializerSymbol>("init", context, SwiftAbstractSymbolProcessor.INITIALIZERS) {
      @Override
      protected boolean processImpl(@NotNull SwiftInitializerSymbol symbol, @NotNull ResolveState state) {
        if (SwiftSearchUtil.isSyntheticInitializer(symbol)) {
          result.set(symbol);
          return false;
        }
        return true;
      }
    };
    for (SwiftClassType classType : superTypes) {
      SwiftTypeSymbol parentClassSymbol = SwiftTypeUtil.resolveClassTypeSymbol(classType);
      if (parentClassSymbol != null && !(parentClassSymbol instanceof SwiftProtocolSymbol)) {
        SwiftInitializers.processTypeInitializers(parentClassSymbol, state, processor, true);
      }
    }
    return result.get();
  }

  /**
   * Collects the type symbols behind every expected type at place. Expected types that do not
   * resolve to a type symbol are dropped, so the list may be shorter than the expectations, or
   * empty.
   */
  @NotNull
  public static List<SwiftTypeSymbol> getExpectedClassSymbols(@NotNull SwiftReferenceElement place) {
    List<SwiftTypeSymbol> result = ContainerUtil.newArrayList();
    List<SwiftExpectedTypeInfo> typeInfos = SwiftExpectedTypeProvider.getExpectedTypes(place, true);
    for (SwiftExpectedTypeInfo info : typeInfos) {
      SwiftTypeSymbol expectedClass = SwiftTypeUtil.resolveClassTypeSymbol(info.getType());
      if (expectedClass != null) {
        result.add(expectedClass);
      }
    }
    return result;
  }

  /**
   * Keeps only the expected types whose symbol is a class or protocol declaration, since only
   * those can serve as a parent for a new type. Structs, enums and unresolved types are skipped.
   */
  @NotNull
  public static List<SwiftClassType> getExpectedSuperClassTypeSymbols(@NotNull SwiftReferenceElement place) {
    List<SwiftClassType> result = ContainerUtil.newArrayList();
    List<SwiftExpectedTypeInfo> typeInfos = SwiftExpectedTypeProvider.getExpectedTypes(place, true);
    for (SwiftExpectedTypeInfo info : typeInfos) {
      SwiftType type = info.getType();
      SwiftTypeSymbol  expectedClass = SwiftTypeUtil.resolveClassTypeSymbol(type);
      SwiftDeclarationKind kind = expectedClass != null ? expectedClass.getDeclarationKind() : null;
      if (kind != null && (kind == SwiftDeclarationKind.protocolDeclaration || kind == SwiftDeclarationKind.classDeclaration)) {
        result.add((SwiftClassType)type);
      }
    }
    return result;

  }

  /**
   * Adds a choice of parent only when there are two or more candidates. It replaces the first type
   * in the inheritance clause with a lookup over all of them. With a single candidate the text
   * written by addInheritance stays fixed, and without a clause nothing happens.
   */
  private static void buildInheritanceClause(@NotNull SwiftTypeDeclaration clazz, @NotNull List<SwiftClassType> parentClasses, @NotNull final TemplateBuilderImpl builder) {
    if (parentClasses.size() < 2) return;
    SwiftTypeInheritanceClause clause = clazz.getTypeInheritanceClause();
    if (clause == null) return;
    SwiftReferenceTypeElement typeElement = clause.getReferenceTypeElementList().get(0);
    if (typeElement != null) {
      Version swiftVersion = SwiftCompilerSettings.getSwiftVersion(typeElement);
      Expression inheritanceExpression = new SwiftTypeInheritanceLookupExpression(parentClasses, swiftVersion);
      builder.replaceElement(typeElement, inheritanceExpression);
    }
  }

  /**
   * Makes each generic parameter of a new class, struct or enum an editable field. Defaults are T,
   * T1, T2 and so on, matching the names addGenericParameterClause writes. Other declaration kinds
   * have no clause here.
   */
  private static void buildGenericParametersClause(@NotNull SwiftTypeDeclaration declaration, @NotNull TemplateBuilderImpl builder) {
    SwiftGenericParameterClause clause = null;
    if (declaration instanceof SwiftClassDeclaration) {
      clause = ((SwiftClassDeclaration)declaration).getGenericParameterClause();
    }
    else if (declaration instanceof SwiftStructDeclaration) {
      clause = ((SwiftStructDeclaration)declaration).getGenericParameterClause();
    }
    else if (declaration instanceof SwiftEnumDeclaration) {
      clause = ((SwiftEnumDeclaration)declaration).getGenericParameterClause();
    }
    if (clause != null) {
      List<SwiftGenericParameter> list = clause.getGenericParameterList();
      for (int i = 0; i < list.size(); i++) {
        SwiftGenericParameter parameter = list.get(i);
        builder.replaceElement(parameter, "T" + (i == 0 ? "" : i));
      }
    }
  }

  /**
   * Inheritance is added before generics. With no generic clause present yet, addInheritance
   * places the clause after the name. The generic clause then also goes right after the name,
   * ahead of it, giving Name<T>: Parent.
   */
  static void addInheritanceAndGenerics(@NotNull SwiftTypeDeclaration declaration,
                                        @NotNull List<SwiftClassType> expectedParentTypes,
                                        @NotNull SwiftReferenceElement element) {
    addInheritance(declaration, expectedParentTypes, element);
    addGenericParameterClause(declaration, element);
  }

  /**
   * Adds an inheritance clause naming the first expected parent type; nothing happens when there
   * are none. The clause goes after an existing generic clause, or after the name. A null
   * containing type makes getTypeText resolve Self. References are shortened after insertion.
   */
  static void addInheritance(@NotNull SwiftTypeDeclaration declaration, @NotNull List<SwiftClassType> expectedParentClassTypes, @NotNull SwiftReferenceElement reference) {
    if (expectedParentClassTypes.isEmpty()) return;
    SwiftClassType superClassType = expectedParentClassTypes.get(0);
    SwiftTypeInheritanceClause inheritance = SwiftPsiElementFactory.getInstance(reference).createTypeInheritanceClause(getTypeText(superClassType, null), reference);
    SwiftGenericParameterClause generics = PsiTreeUtil.findChildOfType(declaration, SwiftGenericParameterClause.class);
    inheritance = (SwiftTypeInheritanceClause)declaration.addAfter(inheritance, generics != null ? generics : declaration.getNameIdentifier());
    SwiftReferenceAdjuster.shortenReferences(inheritance);
  }

  /**
   * For a qualified reference with generic arguments, adds a generic clause with one parameter per
   * argument. Example: Box<Int, String> gives <T, T1>. Other references get no clause.
   */
  static void addGenericParameterClause(@NotNull SwiftTypeDeclaration declaration, @NotNull SwiftReferenceElement reference) {
    if (reference instanceof SwiftQualifiedReferenceElement) {
      SwiftGenericArgumentClause genericClause = ((SwiftQualifiedReferenceElement)reference).getGenericArgumentClause();
      if (genericClause != null) {
        int size = genericClause.getTypeElementList().size();
        List<String> paramNames = ContainerUtil.newArrayListWithCapacity(size);
        for (int i = 0; i < size; i++) {
          paramNames.add("T" + (i == 0 ? "" : i));
        }
        SwiftGenericParameterClause clause = SwiftPsiElementFactory.getInstance(reference).createGenericParameterClause(paramNames, reference);
        declaration.addAfter(clause, declaration.getNameIdentifier());
      }
    }
  }


  /**
   * Finishes creating a type: formats the declaration, opens an editor at its name, and runs the
   * class template. Write access is required. In dumb mode no initializer call may be passed,
   * since the initializer fix needs resolution. When a template is built, the declaration's text
   * is deleted from the document, and the template built from that same text takes its place. If
   * the usage was an initializer call, the initializer fix runs after the template finishes, or
   * straight away when there is no template.
   */
  static void positionCaretAndStartTemplate(@NotNull Project project,
                                            @NotNull SwiftTypeDeclaration createdDeclaration,
                                            @NotNull PsiFile openInEditorFile,
                                            @NotNull LinkedHashSet<String> typeKinds,
                                            @NotNull List<SwiftClassType> expectedParentClassTypes,
                                            @Nullable SwiftCallExpression initializerCall) {
    assert !DumbService.isDumb(project) || initializerCall == null;
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    createdDeclaration = SwiftCodeGenerationUtils.formatElementIncludingSurroundingWhitespace(createdDeclaration);
    PsiElement nameId = createdDeclaration.getNameIdentifier();
    Editor editor = SwiftTemplateUtils.positionCursor(project, openInEditorFile, nameId != null ? nameId : createdDeclaration, nameId != null);
    if (editor == null) {
      return;
    }
    // Postponed PSI-driven formatting must be applied to the document before it is edited directly
    // below.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
    Template classTemplate = buildClassTemplate(createdDeclaration, typeKinds, expectedParentClassTypes);
    if (classTemplate != null) {
      Document document = editor.getDocument();
      TextRange textRange = createdDeclaration.getTextRange();
      document.deleteString(textRange.getStartOffset(), textRange.getEndOffset());

      SwiftTemplateUtils.startTemplate(editor, classTemplate, project, initializerCall != null ?
                                                                       new TemplateEditingAdapter() {
                                                                         @Override
                                                                         public void templateFinished(Template template, boolean brokenOff) {
                                                                           // The document is committed before the fix runs, so
                                                                           // the PSI reflects the text the user accepted in the
                                                                           // template.
                                                                           PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
                                                                           SwiftCreateFromUsageUtils.invokeInitializerFix(project, editor, openInEditorFile, initializerCall);
                                                                         }
                                                                       } : null, "Create new swift type");
    }
    else if (initializerCall != null) {
      invokeInitializerFix(project, editor, openInEditorFile, initializerCall);
    }
  }

  /**
   * Builds a template over a new type declaration. The type keyword is a field offering
   * typeKindNames, and the caret stops there only when more than one kind is offered.
   * Generic-parameter and inheritance fields come next. Returns null when the keyword is the only
   * field and no stop is needed, meaning there is nothing to edit. The template ends after the
   * name. The assert requires one of the class, protocol, struct, enum or extension keywords.
   */
  @Nullable
  static Template buildClassTemplate(@NotNull SwiftTypeDeclaration declaration,
                                     @NotNull LinkedHashSet<String> typeKindNames,
                                     @NotNull List<SwiftClassType> expectedParentTypes) {
    TemplateBuilderImpl builder = new TemplateBuilderImpl(declaration);
    ASTNode typeKw = declaration.getNode().findChildByType(TokenSet.create(SwiftParserTypes.CLASS, SwiftParserTypes.PROTOCOL, SwiftParserTypes.STRUCT, SwiftParserTypes.ENUM, SwiftParserTypes.EXTENSION));
    assert typeKw != null;
    boolean stopAtKinds = typeKindNames.size() > 1;
    builder.replaceElement(typeKw.getPsi(), TEMPLATE_TYPE_KIND_VAR_NAME, new MyLookupExpression(typeKw.getText(), typeKindNames, null, null, false, null), stopAtKinds);
    buildGenericParametersClause(declaration, builder);
    buildInheritanceClause(declaration, expectedParentTypes, builder);
    if (builder.getElementsCount() == 1 && !stopAtKinds) {
      return null;
    }
    PsiElement nameId = declaration.getNameIdentifier();
    builder.setEndVariableAfter(nameId);
    return builder.buildTemplate();
  }


  /**
   * Offers an initializer for the type just created at the caret. The type is found at caret minus
   * one, since the caret ends right after the declaration's text. If the call resolves validly to
   * anything other than an initializer targeting a protocol, no fix is needed and the method
   * returns. Otherwise CreateSwiftInitializerFix runs when it reports itself available.
   */
  static void invokeInitializerFix(@NotNull final Project project,
                                   @NotNull final Editor editor,
                                   @NotNull final PsiFile file,
                                   @NotNull final SwiftCallExpression initCall) {
    final int offset = editor.getCaretModel().getOffset();
    SwiftTypeDeclaration createdClass = PsiTreeUtil.findElementOfClassAtOffset(file, offset - 1, SwiftTypeDeclaration.class, false);
    if (createdClass == null) {
      return;
    }
    SwiftSymbolResult<? extends SwiftSymbol> resolveResult = initCall.advancedResolve();
    if (resolveResult.isValidResult()) {
      SwiftSymbol symbol = resolveResult.getSymbol();
      if (!(symbol instanceof SwiftInitializerSymbol) ||
          !(((SwiftInitializerSymbol)symbol).getTargetClass() instanceof SwiftProtocolSymbol)) {
        return;
      }
    }
    IntentionAction createInitFix = new CreateSwiftInitializerFix(initCall, createdClass);
    if (createInitFix.isAvailable(project, editor, file)) {
      createInitFix.invoke(project, editor, file);
    }
  }

  /**
   * Lists the type kinds a creation fix may offer for the reference. If expected parents exist and
   * none is a protocol, only a class can inherit them. Otherwise, protocol is removed for a nested
   * target, a called reference such as Foo(), or a reference with generic arguments. Inside an
   * inheritance clause the list is further filtered by what that clause's owner may inherit.
   */
  @NotNull
  static List<SwiftDeclarationKind> getAllowedKinds(@NotNull SwiftReferenceElement element,
                                                    @Nullable PsiElement targetScope,
                                                    @NotNull List<SwiftClassType> expectedParentClassTypes) {
    if (expectedParentClassTypes.size() > 0 && expectedParentClassTypes.stream().noneMatch(s -> {
      SwiftTypeSymbol symbol = s.resolveToSymbol();
      return symbol != null && symbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
    })) {
      return Collections.singletonList(SwiftDeclarationKind.classDeclaration);
    }
    List<SwiftDeclarationKind> result = ContainerUtil.newArrayList(
            SwiftDeclarationKind.classDeclaration, SwiftDeclarationKind.protocolDeclaration, SwiftDeclarationKind.structDeclaration, SwiftDeclarationKind.enumDeclaration
    );
    if (targetScope instanceof SwiftTypeDeclaration ||
        element.getParent() instanceof SwiftCallExpression ||
        element instanceof SwiftQualifiedReferenceElement && ((SwiftQualifiedReferenceElement)element).getGenericArgumentClause() != null) {
      result.remove(SwiftDeclarationKind.protocolDeclaration);
    }

    // The search stops at a type declaration, so only an inheritance clause enclosing the
    // reference within the same type counts.
    SwiftTypeInheritanceClause inheritanceClause = PsiTreeUtil.getContextOfType(element, SwiftTypeInheritanceClause.class, true, SwiftTypeDeclaration.class);
    if (inheritanceClause != null) {
      result.removeIf(getAllowedKindsCondition(inheritanceClause).negate());
    }
    return result;
  }

  /**
   * Returns the kinds that the owner of an inheritance clause may inherit from. Protocols and
   * structs may inherit only protocols. Enums keep all four kinds. Any other owner, for example a
   * class, keeps class and protocol.
   */
  @NotNull
  private static Predicate<? super SwiftDeclarationKind> getAllowedKindsCondition(@NotNull SwiftTypeInheritanceClause inheritanceClause) {
    PsiElement inheritanceContext = inheritanceClause.getContext();

    if (inheritanceContext instanceof SwiftProtocolDeclaration || inheritanceContext instanceof SwiftStructDeclaration) {
      return kind -> kind == SwiftDeclarationKind.protocolDeclaration;
    }
    if (inheritanceContext instanceof SwiftEnumDeclaration) {
      return kind -> kind == SwiftDeclarationKind.classDeclaration || kind == SwiftDeclarationKind.protocolDeclaration ||
                     kind == SwiftDeclarationKind.enumDeclaration || kind == SwiftDeclarationKind.structDeclaration;
    }
    return kind -> kind == SwiftDeclarationKind.classDeclaration || kind == SwiftDeclarationKind.protocolDeclaration;
  }

  /**
   * Registers one creation fix per candidate target for an unresolved type reference, searching
   * candidates with the first allowed kind. A target in the reference's own file, or one that
   * needs a new file, gets the priority variant. With no allowed kinds nothing is registered.
   */
  public static void registerCreateTypeFixes(@NotNull Annotation annotation, @NotNull SwiftQualifiedReferenceElement typeRef, @NotNull TextRange range, @NotNull String name) {
    List<SwiftDeclarationKind> allowedKinds = getAllowedKinds(typeRef, null, getExpectedSuperClassTypeSymbols(typeRef));
    if (allowedKinds.isEmpty()) return;
    CreateSwiftTypeFromUsage fixWithCandidates = new CreateSwiftTypeFromUsage(typeRef, name, allowedKinds.get(0));
    for (PsiElement target: fixWithCandidates.findCandidates()) {
      IntentionAction fix;
      if (target == typeRef.getContainingFile() || fixWithCandidates.shouldCreateNewFile(target)) {
        fix = new CreateSwiftTypeFromUsageFix.PriorityFix(typeRef, name, target);
      }
      else {
        fix = new CreateSwiftTypeFromUsageFix(typeRef, name, target);
      }
      annotation.registerFix(fix, range);
    }
  }

  /**
   * Computes the access modifier for a new declaration by visiting it. Access levels of the types
   * it mentions act as upper bounds, because a declaration may not be more visible than its
   * parameter, result or variable types. The visibility its usage requires acts as a lower bound.
   * getMinimumAccessLevel folds all bounds into the default level.
   */
  private static class TypeAccessAttributesVisitor extends SwiftVisitor {
    @NotNull private final SwiftReferenceElement myReference;
    @NotNull private final SwiftMemberDeclaration myDeclaration;
    private final AccessLevel myDefaultAccessLevel;
    /**
     * getLevel returns the first specifier found when walking this set, so the set's iteration
     * order decides the result if attributes held several access specifiers.
     */
    private final EnumSet<SwiftDeclarationSpecifiers> typeAccessSpecifiers = EnumSet.of(
      SwiftDeclarationSpecifiers.OPEN,
      SwiftDeclarationSpecifiers.PUBLIC,
      SwiftDeclarationSpecifiers.FILEPRIVATE,
      SwiftDeclarationSpecifiers.PRIVATE,
      SwiftDeclarationSpecifiers.INTERNAL);

    /**
     * Constants are declared from least to most visible. getMin and compareTo rely on this ordinal
     * order.
     */
    private enum AccessLevel {
      PRIVATE(SwiftDeclarationSpecifiers.PRIVATE),
      FILEPRIVATE(SwiftDeclarationSpecifiers.FILEPRIVATE),
      INTERNAL(SwiftDeclarationSpecifiers.INTERNAL),
      PUBLIC(SwiftDeclarationSpecifiers.PUBLIC),
      OPEN(SwiftDeclarationSpecifiers.OPEN);
      @NotNull private SwiftDeclarationSpecifiers myAccessSpecifier;
      /**
       * Maps a specifier's text to its level. It is filled in the static block, which runs after
       * the enum constants exist.
       */
      private static Map<String, AccessLevel> ourMap = ContainerUtil.newHashMap();
      static {
        for (AccessLevel specifier : AccessLevel.values()) {
          ourMap.put(specifier.getText(), specifier);
        }
      }
      AccessLevel(@NotNull SwiftDeclarationSpecifiers declarationSpecifier) {
        myAccessSpecifier = declarationSpecifier;
      }
      @Nullable
      static AccessLevel get(@NotNull String explicitText) {
        return ourMap.get(explicitText);
      }
      @NotNull
      private String getText() {
        String text = myAccessSpecifier.getText();
        assert text != null;
        return text;
      }
      /**
       * Maps a level back to its specifier. This gives the same specifier as myAccessSpecifier for
       * every constant.
       */
      private static SwiftDeclarationSpecifiers getAccessModifiers(@NotNull AccessLevel accessLevel) {
        switch (accessLevel) {
          case PRIVATE: return SwiftDeclarationSpecifiers.PRIVATE;
          case FILEPRIVATE: return SwiftDeclarationSpecifiers.FILEPRIVATE;
          case INTERNAL: return SwiftDeclarationSpecifiers.INTERNAL;
          case PUBLIC: return SwiftDeclarationSpecifiers.PUBLIC;
          case OPEN: return SwiftDeclarationSpecifiers.OPEN;
          default: throw new IllegalArgumentException("unknown access modifier");
        }
      }
    }

    /**
     * A bound that may only lower the computed level. compareTo orders results by level, so a less
     * visible level compares as smaller.
     */
    private static class AccessibilityResult implements Comparable<AccessibilityResult> {
      @NotNull protected final AccessLevel myAccessLevel;

      public AccessibilityResult(@NotNull AccessLevel accessLevel) {
        myAccessLevel = accessLevel;
      }
      @NotNull
      public AccessLevel getAccessLevel() {
        AccessLevel myAccessLevel = this.myAccessLevel;
        assert myAccessLevel != null;
        return myAccessLevel;
      }
      @Override
      public int compareTo(@NotNull AccessibilityResult o) {
          return myAccessLevel.compareTo(o.getAccessLevel());
      }
    }

    /**
     * A bound that may only raise the computed level. Its reversed compareTo compares as smaller
     * exactly when the running result sits below its level.
     */
    private static class InvariantAccessibilityResult extends AccessibilityResult {
      public InvariantAccessibilityResult(@NotNull AccessLevel accessLevel) {
        super(accessLevel);
      }
      @Override
      public int compareTo(@NotNull AccessibilityResult o) {
        return o.getAccessLevel().compareTo(myAccessLevel);
      }
    }
    /**
     * Field initializers run before the constructor body whatever their position in the class, so
     * this set and typeAccessSpecifiers exist before accept calls back into the visitor.
     */
    private Set<AccessibilityResult> myCollectedAccessSpecifiers = ContainerUtil.newHashSet();
    public TypeAccessAttributesVisitor(@NotNull SwiftMemberDeclaration declaration,
                                       @NotNull SwiftReferenceElement place) {
      myDeclaration = declaration;
      myReference = place;
      // A declaration whose nearest enclosing type is also the usage's nearest enclosing type
      // defaults to private, for example a helper created for a call inside the same class.
      // Otherwise it defaults to internal.
      myDefaultAccessLevel = haveSameTypeDeclaration(myReference, myDeclaration) ? AccessLevel.PRIVATE : AccessLevel.INTERNAL;
      myDeclaration.accept(this);
    }
    private static boolean haveSameTypeDeclaration(@NotNull SwiftReferenceElement element1, @NotNull SwiftMemberDeclaration element2) {
      SwiftTypeDeclaration element1Context = PsiTreeUtil.getContextOfType(element1, true, SwiftTypeDeclaration.class);
      return element1Context != null &&
              PsiTreeUtil.getContextOfType(element2, true, SwiftTypeDeclaration.class) == element1Context;
    }
    /**
     * Folds the collected bounds into one level and maps it to a specifier. A declaration outside
     * the reference's module would first get public as a lower bound.
     */
    public SwiftDeclarationSpecifiers getAccessModifiers() {
      if (!isSameModule(myDeclaration, myReference)) {
        setLowerBound(AccessLevel.PUBLIC);
      }
      return AccessLevel.getAccessModifiers(getMinimumAccessLevel());
    }
    // Module boundaries are not checked: everything is treated as the same module
    private static boolean isSameModule(SwiftMemberDeclaration declaration, SwiftReferenceElement reference) {
      return true;
    }
    @NotNull
    public AccessLevel getMinimumAccessLevel() {
      AccessibilityResult explicitMinimalResult = new AccessibilityResult(getDefaultAccessLevel());
      for (AccessibilityResult accessLevel : myCollectedAccessSpecifiers) {
        if (accessLevel.compareTo(explicitMinimalResult) < 0) {
          explicitMinimalResult = new AccessibilityResult(accessLevel.getAccessLevel());
        }
      }
      return explicitMinimalResult.getAccessLevel();
    }

    @NotNull
    private AccessLevel getDefaultAccessLevel() {
      AccessLevel myDefaultAccessLevel = this.myDefaultAccessLevel;
      assert myDefaultAccessLevel != null;
      return myDefaultAccessLevel;
    }

    @Override
    public void visitAttributes(@NotNull SwiftAttributes o) {
      setUpperBound(getLevel(o));
    }
    private void setUpperBound(AccessLevel level) {
      myCollectedAccessSpecifiers.add(new AccessibilityResult(level));
    }
    private void setLowerBound(AccessLevel level) {
      myCollectedAccessSpecifiers.add(new InvariantAccessibilityResult(level));
    }
    public void addFromAttributesInfo(@NotNull SwiftAttributesInfo o) {
      setUpperBound(getLevel(o));
    }

    /**
     * Each variable's resolved type caps the level. If the type is unknown, the first non-strict
     * expected type at the usage stands in. When neither exists, addFromType receives null and
     * adds nothing.
     */
    @Override
    public void visitVariableDeclaration(@NotNull SwiftVariableDeclaration o) {
      for (SwiftIdentifierPattern variable : o.getVariables()) {
        SwiftType type = variable.getSwiftType().resolveType();
        if (type == SwiftType.UNKNOWN) {
          List<SwiftExpectedTypeInfo> typeInfo = SwiftExpectedTypeProvider.getExpectedTypes(myReference, false);
          SwiftType expectedType = typeInfo.size() > 0 ? typeInfo.get(0).getType() : null;
          type = expectedType != null ? expectedType.resolveType() : null;
        }
        addFromType(type);
      }
    }

    @Override
    public void visitTypeDeclaration(@NotNull SwiftTypeDeclaration o) {
      relaxTypeAccessibility();
    }

    /**
     * Requires a new type to be at least as visible as the declaration that mentions it. That
     * level is capped by the access of the types the new declaration is nested in. Nothing is
     * added when no context is found or the context is local. Example: public func f() -> Foo,
     * with Foo created inside an internal class C, gives min(PUBLIC, INTERNAL), so INTERNAL
     * becomes the lower bound.
     */
    private void relaxTypeAccessibility() {
      SwiftAttributesHolder referenceContext = getReferenceContext(myReference);
      if (referenceContext == null || hasLocalScope(referenceContext)) return;
      AccessLevel levelToRelax = getLevel(referenceContext.getAttributes());
      PsiElement context = getDummyContext(myDeclaration);
      if (context instanceof SwiftTypeDeclaration) {
        AccessLevel containingClassAccessLevel = computeLevelForType((SwiftTypeDeclaration)context);
        levelToRelax = getMin(levelToRelax, containingClassAccessLevel);
      }
      setLowerBound(levelToRelax);
    }

    @NotNull
    private AccessLevel computeLevelForType(@NotNull SwiftTypeDeclaration context) {
      AccessLevel result = getLevel(context.getAttributes());
      List<SwiftAttributesHolder> containingClasses = getEnclosingClasses(context);
      for (SwiftAttributesHolder current : containingClasses) {
        AccessLevel parentLevel = getLevel(current.getAttributes());
        result = getMin(result, parentLevel);
      }
      AccessLevel level = result;
      assert level != null;
      return level;
    }

    @NotNull
    private static List<SwiftAttributesHolder> getEnclosingClasses(@NotNull SwiftMemberDeclaration declaration) {
      SwiftTypeDeclaration containingClass = declaration.getContainingClass();
      if (containingClass == null) return ContainerUtil.emptyList();
      List<SwiftAttributesHolder> result = ContainerUtil.newArrayList();
      while (containingClass != null) {
        result.add(containingClass);
        containingClass = containingClass.getContainingClass();
      }
      return result;
    }
    @NotNull
    private static AccessLevel getMin(@NotNull AccessLevel l1, @Nullable AccessLevel l2) {
      if (l2 == null) return l1;
      AccessLevel level = l1.ordinal() > l2.ordinal() ? l2 : l1;
      assert level != null;
      return level;
    }
    @NotNull
    private AccessLevel getLevel(@NotNull SwiftAttributes a) {
      for (SwiftDeclarationSpecifiers accessSpecifier : typeAccessSpecifiers) {
        if (a.hasDeclarationSpecifier(accessSpecifier)) {
          AccessLevel accessLevel = AccessLevel.get(accessSpecifier.getText());
          if (accessLevel != null) {
            assert accessLevel != null;
            return accessLevel;
          }
        }
      }
      AccessLevel level = AccessLevel.INTERNAL;
      assert level != null;
      return level;
    }

    @NotNull
    private AccessLevel getLevel(@NotNull SwiftAttributesInfo a) {
      for (SwiftDeclarationSpecifiers accessSpecifier : typeAccessSpecifiers) {
        if (a.getDeclarationsSpecifiers().contains(accessSpecifier)) {
          AccessLevel accessLevel = AccessLevel.get(accessSpecifier.getText());
          if (accessLevel != null) {
            assert accessLevel != null;
            return accessLevel;
          }
        }
      }
      AccessLevel level = AccessLevel.INTERNAL;
      assert level != null;
      return level;
    }

    /**
     * Finds the declaration whose visibility the usage depends on. The searches for the variable,
     * the callable outside a return, and the type stop at control-flow owners and statement
     * owners. First comes an enclosing variable declaration. Next, for a usage in a return
     * statement, the callable around that return, found with statement owners allowed in between.
     * Otherwise an enclosing callable. Finally an enclosing type. Example: in return Foo() the
     * function returning it is found.
     */
    @Nullable
    private static SwiftAttributesHolder getReferenceContext(@NotNull SwiftReferenceElement reference) {
      SwiftAttributesHolder declarationContext = PsiTreeUtil.getContextOfType(reference, SwiftVariableDeclaration.class, true,
                                                                                  SwiftControlFlowOwner.class, SwiftStatementOwner.class);
      if (declarationContext != null) return declarationContext;
      SwiftReturnStatement returnStmt = PsiTreeUtil.getContextOfType(reference, SwiftReturnStatement.class, true,
                                                                         SwiftControlFlowOwner.class, SwiftStatementOwner.class);
      if (returnStmt != null) {
        declarationContext = PsiTreeUtil.getContextOfType(returnStmt, SwiftCallableDeclaration.class, true,
                                                              SwiftControlFlowOwner.class);
      }
      else {
        declarationContext = PsiTreeUtil.getContextOfType(reference, SwiftCallableDeclaration.class, true,
                                                              SwiftControlFlowOwner.class, SwiftStatementOwner.class);
      }
      if (declarationContext != null) return declarationContext;
      declarationContext = PsiTreeUtil.getContextOfType(reference, SwiftTypeDeclaration.class, true,
                                                            SwiftControlFlowOwner.class, SwiftStatementOwner.class);
      return declarationContext;
    }

    @Override
    public void visitTypeElement(@NotNull SwiftTypeElement o) {
      addFromType(o.getType());
    }

    @Override
    public void visitFunctionDeclaration(@NotNull SwiftFunctionDeclaration o) {
      addFromParametersList(o.getParameterClauseList());
      SwiftFunctionResult functionResult = o.getFunctionResult();
      if (functionResult != null) {
        SwiftTypeElement typeElement = functionResult.getTypeElement();
        if (typeElement != null) {
          visitTypeElement(typeElement);
        }
      }
    }

    @Override
    public void visitInitializerDeclaration(@NotNull SwiftInitializerDeclaration o) {
      addFromParametersList(o.getParameterClauseList());
      if (o.getAttributes().hasDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED)) {
        SwiftTypeDeclaration enclosingType = o.getContainingClass();
        if (enclosingType != null) {
          AccessLevel result = getLevel(enclosingType.getAttributes());
          if (result == AccessLevel.PRIVATE && SwiftCompilerSettings.getSwiftVersion(enclosingType).isOrGreaterThan(3)) {
            result = AccessLevel.FILEPRIVATE;
          }
          setLowerBound(result);
        }
      }
    }

    private void addFromParametersList(@NotNull List<SwiftParameterClause> params) {
      for (SwiftParameterClause clause : params) {
        for (SwiftParameter parameter : clause.getParameterList()) {
          SwiftParameterTypeAnnotation typeAnnotation = parameter.getParameterTypeAnnotation();
          if (typeAnnotation != null) {
            SwiftTypeElement typeElement = typeAnnotation.getTypeElement();
            if (typeElement != null) {
              visitTypeElement(typeElement);
            }
          }
        }
      }
    }

    /**
     * An unresolved or null type adds no bound. Otherwise the type symbol's attributes give an
     * upper bound.
     */
    private void addFromType(@Nullable SwiftType type) {
      SwiftTypeSymbol typeSymbol = SwiftTypeUtil.resolveClassTypeSymbol(type);
      if (typeSymbol != null) {
        SwiftAttributesInfo attributesInfo = typeSymbol.getSwiftAttributes();
        addFromAttributesInfo(attributesInfo);
      }
    }
  }

  /**
   * Returns true when Self appears in a position that counts under the current variance. Self
   * counts in invariant or contravariant positions but not in covariant ones, so a method merely
   * returning Self is not a requirement. Function parameters flip variance. inout and reference
   * class type arguments force invariance. Optionals preserve covariance.
   */
  private static class SwiftSelfTypeRequirementVisitor extends SwiftTypeVisitor<Boolean> {
    @NotNull
    private final Variance myVariance;

    private enum Variance {
      COVARIANT,
      CONTRAVARIANT,
      INVARIANT;

      /**
       * Flips the direction for positions inside function parameters; invariant stays invariant.
       */
      Variance negate() {
        switch (this) {
          case COVARIANT:
            return CONTRAVARIANT;
          case CONTRAVARIANT:
            return COVARIANT;
          default:
            return INVARIANT;
        }
      }
    }

    private SwiftSelfTypeRequirementVisitor(boolean checkVariance) {
      // checkVariance false makes the walk invariant from the start, so every Self found counts.
      this(checkVariance ? Variance.COVARIANT : Variance.INVARIANT);
    }

    private SwiftSelfTypeRequirementVisitor(@NotNull Variance variance) {
      myVariance = variance;
    }

    /**
     * A class type resolving to Self is judged by visitSelfType. Otherwise its generic arguments
     * are checked: they keep an invariant visitor, become invariant under a reference class type,
     * stay covariant under an optional in a covariant position, and become contravariant
     * otherwise. Example: a result type of Self? in a covariant position checks Self covariantly
     * and returns false.
     */
    @Override
    public Boolean visitClassType(SwiftClassType type) {
      SwiftType resolved = type.resolveType();
      if (resolved instanceof SwiftSelfType) return visitSelfType((SwiftSelfType)resolved);
      SwiftSelfTypeRequirementVisitor genericClassTypeVisitor;
      if (myVariance == Variance.INVARIANT) {
        genericClassTypeVisitor = this;
      }
      else {
        Variance variance;
        if (resolved instanceof SwiftReferenceClassTypeImpl) {
          variance = Variance.INVARIANT;
        }
        else if (myVariance == Variance.COVARIANT && resolved instanceof SwiftOptionalType) {
          variance = Variance.COVARIANT;
        }
        else {
          variance = Variance.CONTRAVARIANT;
        }
        genericClassTypeVisitor = new SwiftSelfTypeRequirementVisitor(variance);
      }
      for (SwiftType swiftType : type.getParameters()) {
        if (swiftType.accept(genericClassTypeVisitor)) return true;
      }
      return false;
    }

    @Override
    public Boolean visitFunctionType(SwiftFunctionType type) {
      // The result type keeps the current variance and parameter types get the negated one.
      // Example: func f(_ x: Self), checked from covariant, sees Self contravariantly, so it
      // returns true.
      if (type.getImage().accept(this)) return true;
      return visitSequencedType(type.getDomain(), new SwiftSelfTypeRequirementVisitor(myVariance.negate()));
    }

    @Override
    public Boolean visitType(SwiftType type) {
      return false;
    }

    @Override
    public Boolean visitProtocolCompositionType(SwiftProtocolCompositionType type) {
      for (SwiftClassType classType : type.getProtocols()) {
        if (classType.accept(this)) return true;
      }
      return false;
    }

    @Override
    public Boolean visitMetaType(SwiftMetaType type) {
      return type.getComponent().accept(this);
    }

    @Override
    public Boolean visitTupleType(SwiftTupleType type) {
      return visitSequencedType(type, this);
    }

    private static Boolean visitSequencedType(SwiftSequencedType<?> type, @NotNull SwiftTypeVisitor<Boolean> visitor) {
      // Returns true on the first item whose type satisfies visitor, and false for an empty
      // sequence.
      for (SwiftSequencedType.Item item : type.getItems()) {
        if (item.getSwiftType().accept(visitor)) return true;
      }
      return false;
    }

    @Override
    public Boolean visitVoidType(SwiftVoidType type) {
      return false;
    }

    @Override
    public Boolean visitInoutType(SwiftInoutType type) {
      return type.getComponent().accept(new SwiftSelfTypeRequirementVisitor(false));
    }

    @Override
    public Boolean visitSelfType(SwiftSelfType type) {
      return myVariance == Variance.INVARIANT || myVariance == Variance.CONTRAVARIANT;
    }
  }
}
