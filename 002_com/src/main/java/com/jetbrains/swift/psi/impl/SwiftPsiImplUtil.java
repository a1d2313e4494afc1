/*
 * Static helpers that back the methods of Swift PSI elements: reading names, types and flags from
 * the syntax tree, renaming, finding the declaration that owns a pattern, and rewriting
 * expressions. Type lists are built by handing each type element to SwiftBuildingService, and
 * symbol-based checks resolve references or compare SwiftSymbol objects. Tree edits never build
 * nodes by hand: they parse a small dummy fragment through SwiftPsiElementFactory, take the needed
 * child from it and splice it into the real tree. replaceWithExpression,
 * convertTailClosureToOrdinaryArgument and convertLastClosureArgumentToTailClosure move a closure
 * between the trailing position of a call and its parenthesized argument list, and the first two
 * call each other. MODIFIER_SYMBOL_KINDS is the only shared state; it is filled once in the static
 * initializer and then only read.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFile;
import com.jetbrains.swift.completion.SwiftCompletionUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.SwiftAsExpression;
import com.jetbrains.swift.psi.SwiftAsPattern;
import com.jetbrains.swift.psi.SwiftAsSign;
import com.jetbrains.swift.psi.SwiftAttributesHolder;
import com.jetbrains.swift.psi.SwiftBinaryExpression;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftConditionalExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftDictionaryItem;
import com.jetbrains.swift.psi.SwiftDidSetClause;
import com.jetbrains.swift.psi.SwiftElseDirective;
import com.jetbrains.swift.psi.SwiftElseIfDirective;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExpressionPattern;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftGuardStatement;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.jetbrains.swift.psi.SwiftImportDeclaration;
import com.jetbrains.swift.psi.SwiftImportKind;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftIsExpression;
import com.jetbrains.swift.psi.SwiftIsPattern;
import com.jetbrains.swift.psi.SwiftLazyBinaryExpression;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftOperatorKind;
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression;
import com.jetbrains.swift.psi.SwiftOptionalPattern;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftProtocolCompositionTypeElement;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftRequirement;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftStatementOwner;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftSwitchStatement;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryOperator;
import com.jetbrains.swift.psi.SwiftTuplePattern;
import com.jetbrains.swift.psi.SwiftTuplePatternItem;
import com.jetbrains.swift.psi.SwiftTuplePatternItemName;
import com.jetbrains.swift.psi.SwiftTupleTypeElement;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;
import com.jetbrains.swift.psi.SwiftValueBindingPattern;
import com.jetbrains.swift.psi.SwiftWillSetClause;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.OCSwiftObjcNameProvider;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides basic implementation for PSI signatures
 */
public class SwiftPsiImplUtil {
  /**
   * Maps the keyword of an import kind, as in "import struct M.S", to the single declaration kind
   * that keyword admits. For example "func" maps only to globalFunction, so a method declaration
   * is never accepted.
   */
  public static final Map<String, SwiftDeclarationKind> MODIFIER_SYMBOL_KINDS;

  static {
    HashMap<String, SwiftDeclarationKind> map = new HashMap<>();
    map.put("var", SwiftDeclarationKind.globalVariable);
    map.put("func", SwiftDeclarationKind.globalFunction);
    map.put("class", SwiftDeclarationKind.classDeclaration);
    map.put("struct", SwiftDeclarationKind.structDeclaration);
    map.put("enum", SwiftDeclarationKind.enumDeclaration);
    map.put("protocol", SwiftDeclarationKind.protocolDeclaration);
    map.put("typealias", SwiftDeclarationKind.typeAlias);
    // Wrapped as unmodifiable because the map is public and shared; callers can read it but cannot
    // change the lookup.
    MODIFIER_SYMBOL_KINDS = Collections.unmodifiableMap(map);
  }

  @SuppressWarnings("ConstantConditions")
  public static @NotNull String getName(@NotNull SwiftIdentifierPattern pattern) {
    // The name is the pattern's full source text, so any escaping written in the source stays in
    // the returned name.
    return pattern.getText();
  }

  @SuppressWarnings("ConstantConditions")
  public static @NotNull PsiElement setName(@NotNull SwiftNamedElement namedElement, @NotNull @NonNls String name) {
    // The new name is escaped for the Swift version in effect for this element, and the escaped
    // form is what gets validated and inserted.
    Version version = SwiftCompilerSettings.getSwiftVersion(namedElement);
    String escaped = SwiftNameUtil.escapeName(name, version);
    if (!SwiftNameUtil.isValidName(escaped, version)) throw new IncorrectOperationException("Invalid name: " + name);
    // Builds a throwaway variable declaration from the escaped name and keeps only its name
    // identifier, which becomes the replacement token.
    final PsiElement identifier = SwiftPsiElementFactory.getInstance(namedElement).createVariable(escaped).getNameIdentifier();
    if (identifier == null) throw new IncorrectOperationException("invalid new name: " + name);

    final PsiElement oldIdentifier = namedElement.getNameIdentifier();
    // With no existing identifier nothing changes, yet the element is still returned as if the
    // rename had succeeded.
    if (oldIdentifier != null) {
      oldIdentifier.replace(identifier);
    }
    return namedElement;
  }

  public static @NotNull PsiElement setName(@NotNull SwiftArgument argument, @NonNls @Nullable String name) {
    SwiftArgumentName nameIdentifier = argument.getNameIdentifier();
    // A null name removes the label: only the name node is deleted, and an argument with no label
    // is returned untouched.
    if (name == null) {
      if (nameIdentifier != null) nameIdentifier.delete();
      return argument;
    }
    if (nameIdentifier != null) {
      // An existing label is renamed in place, and the result of that rename is returned instead
      // of the argument.
      return nameIdentifier.handleElementRename(name);
    }
    // Parses a dummy "(name:b)" tuple, so the label token and colon come from the parser; for name
    // "count" the first argument is "count:b". The name is not escaped or validated here.
    SwiftParenthesizedExpression newTuple = (SwiftParenthesizedExpression)SwiftPsiElementFactory.getInstance(argument).createExpression("("+name+":b)", null);
    SwiftArgument newArgument = newTuple.getArgumentList().getArgumentList().get(0);
    // addAfter with a null anchor inserts at the start of the children. So the colon goes in first
    // and the label is then put in front of it, giving "count:" followed by the old value, e.g.
    // "count:x".
    argument.addAfter(newArgument.getColon(), null);
    argument.addAfter(newArgument.getNameIdentifier(), null);
    return argument;
  }

  /**
   * If element is inside conditional block, returns the outer contextual element
   */
  public static PsiElement skipConditionalBlocks(PsiElement place) {
    // Climbs through any depth of nested #if, #elseif and #else directive nodes. Any other element
    // is returned as is, and the loop stops at a null parent and returns null.
    while (place instanceof SwiftIfDirective || place instanceof SwiftElseDirective || place instanceof SwiftElseIfDirective) {
      place = place.getParent();
    }
    return place;
  }

  /**
   * Collects only direct children that are statements, in source order, into a new mutable list;
   * deeper statements are not included.
   */
  public static List<SwiftStatement> getStatements(@NotNull SwiftStatementOwner statementOwner) {
    List<SwiftStatement> result = ContainerUtil.newArrayList();
    for (PsiElement element : statementOwner.getChildren()) {
      if (element instanceof SwiftStatement) result.add((SwiftStatement)element);
    }
    return result;
  }

  /**
   * Walks upward to the declaration that owns a pattern. Example: an identifier pattern inside a
   * tuple pattern inside a pattern initializer whose parent is a declaration. The tuple parent
   * causes a recursive call on the tuple, the initializer causes another, and the initializer's
   * parent is returned as the owner.
   */
  public static @NotNull SwiftDeclarationOwner findDeclaration(@NotNull PsiElement place) {
    //noinspection ConstantConditions
    assert place.isValid();
    // The element itself may already be the owner, so it is checked before its parent.
    if (place instanceof SwiftDeclarationOwner) return (SwiftDeclarationOwner)place;
    PsiElement parent = place.getParent();
    if (parent instanceof SwiftDeclarationOwner) return (SwiftDeclarationOwner)parent;
    else if (parent instanceof SwiftPatternInitializer ||
             parent instanceof SwiftTuplePattern ||
             parent instanceof SwiftTypeAnnotatedPattern ||
             parent instanceof SwiftEnumCase ||
             parent instanceof SwiftEnumCasePattern ||
             parent instanceof SwiftAsPattern ||
             parent instanceof SwiftIsPattern ||
             parent instanceof SwiftValueBindingPattern ||
             parent instanceof SwiftOptionalPattern ||
             parent instanceof SwiftTuplePatternItem) {
      // Each of these pattern wrappers only nests the name deeper, so the search continues from
      // the wrapper.
      return findDeclaration(parent);
    }

    // Any other parent ends the walk with an error; the message names both classes so the
    // unexpected tree shape can be found.
    throw new IllegalArgumentException("Unknown declaration " + place.getClass() + ", " +
                                       (parent != null ? parent.getClass() : "null parent"));
  }

      /**
       * Builds each type argument through SwiftBuildingService. Elements that yield null are
       * dropped, so the list can be shorter than the clause and positions need not line up.
       */
      public static @NotNull List<SwiftType> getTypes(final @NotNull SwiftGenericArgumentClause clause) {
        final List<SwiftTypeElement> typeElements = clause.getTypeElementList();
        return ContainerUtil.mapNotNull(typeElements, element -> SwiftBuildingService.buildType(element));
      }

      public static @NotNull List<SwiftType> getTypes(final @NotNull SwiftTupleTypeElement tupleTypeElement) {
        final List<SwiftTupleTypeItem> tupleTypeItems = tupleTypeElement.getTupleTypeItemList();
        // Each tuple item wraps its type element, and that inner element is what gets built;
        // failed builds are dropped in the same way.
        return ContainerUtil.mapNotNull(tupleTypeItems, element -> SwiftBuildingService.buildType(element.getTypeElement()));
      }

      public static @NotNull List<SwiftType> getTypes(final @NotNull SwiftTypeInheritanceClause inheritanceClause) {
        final List<SwiftReferenceTypeElement> referenceTypeElements = inheritanceClause.getReferenceTypeElementList();
        // Only reference type elements of the inheritance clause are built, in source order, and
        // null results are skipped.
        return ContainerUtil.mapNotNull(referenceTypeElements, (element) -> SwiftBuildingService.buildType(element));
      }

      public static @NotNull List<SwiftType> getTypes(
        final @NotNull SwiftProtocolCompositionTypeElement protocolCompositionTypeElement) {
        final List<SwiftReferenceTypeElement> referenceTypeElements = protocolCompositionTypeElement.getReferenceTypeElementList();
        // Each protocol of the composition (the parts joined by "&") is built separately, and
        // unbuildable ones are left out.
        return ContainerUtil.mapNotNull(referenceTypeElements, (element) -> SwiftBuildingService.buildType(element));
      }

      public static @NotNull SwiftExpression getKey(SwiftDictionaryItem item) {
        // The key is the first expression. The list must not be empty, or List.get throws
        // IndexOutOfBoundsException.
        return item.getExpressionList().get(0);
      }

  public static @Nullable SwiftExpression getValue(SwiftDictionaryItem item) {
    final List<SwiftExpression> exprList = item.getExpressionList();
    // A value is reported only when exactly two expressions are present; a one-expression item
    // yields null.
    return exprList.size() == 2 ? exprList.get(1) : null;
  }

  public static @Nullable String getName(SwiftArgument argument) {
    // Reads the label straight from the ARGUMENT_NAME child node's text, without going through a
    // PSI wrapper; unlabeled arguments give null.
    final ASTNode identifier = argument.getNode().findChildByType(SwiftParserTypes.ARGUMENT_NAME);
    return identifier != null ? identifier.getText() : null;
  }

  public static @Nullable SwiftExpression getExpression(SwiftSwitchStatement statement) {
    // findChildByType with the EXPRESSIONS set returns the first child whose type is in that set,
    // which is taken as the switch subject.
    final ASTNode node = statement.getNode().findChildByType(SwiftTokenTypes.EXPRESSIONS);
    return node != null ? node.getPsi(SwiftExpression.class) : null;
  }

  public static @Nullable SwiftTypeDeclaration getContainingClass(SwiftMemberDeclaration declaration) {
    // Checks only the immediate context, with no further upward search; any other context gives
    // null.
    return declaration.getContext() instanceof SwiftTypeDeclaration ? (SwiftTypeDeclaration)declaration.getContext() : null;
  }

  /**
   * Points navigation and highlighting at the name identifier when there is one, and otherwise at
   * the start of the whole element.
   */
  public static int getTextOffset(SwiftNamedElement namedElement) {
    PsiElement identifier = namedElement.getNameIdentifier();
    if (identifier != null) {
      return identifier.getTextOffset();
    }
    return namedElement.getTextRange().getStartOffset();
  }

  public static SwiftExpression getIteratedExpression(SwiftForInStatement forIn) {
    // Uses the first child whose node type is in EXPRESSIONS; null if the loop has no such child.
    final ASTNode ast = forIn.getNode().findChildByType(SwiftTokenTypes.EXPRESSIONS);
    return ast != null ? ast.getPsi(SwiftExpression.class) : null;
  }

  /**
   * Finds the nearest named argument among the given argument and its preceding siblings
   */
  public static @Nullable SwiftArgument getNearestNamedArgument(@NotNull SwiftArgument argument) {
    SwiftArgument result = argument;
    // Steps back over arguments that SwiftCompletionUtil.isArgumentNameEmpty reports as empty. For
    // f(a: 1, 2, 3) started from 3, if unlabeled arguments count as empty, 3 and 2 are skipped and
    // "a: 1" is returned; null when no earlier argument qualifies.
    while(SwiftCompletionUtil.isArgumentNameEmpty(result)) {
      result = PsiTreeUtil.getPrevSiblingOfType(result, SwiftArgument.class);
      if (result == null) break;
    }
    return result;
  }

  public static boolean doesImportKindAcceptsDeclarationKind(@Nullable SwiftImportKind importKind, @NotNull SwiftDeclarationKind kind) {
    // A plain import with no kind keyword admits every declaration kind.
    if (importKind == null) return true;
    String typedKind = importKind.getText();
    // A keyword missing from MODIFIER_SYMBOL_KINDS admits nothing. A known keyword admits only its
    // mapped kind, so "import class M.C" accepts classDeclaration and nothing else.
    return typedKind != null && MODIFIER_SYMBOL_KINDS.containsKey(typedKind) && MODIFIER_SYMBOL_KINDS.get(typedKind) == kind;
  }

  public static boolean isSpecifiedImport(@NotNull SwiftImportPath path) {
    // An inner segment of a dotted path sits under another path and is never the specified one;
    // only the outermost path is checked.
    if (path.getParent() instanceof SwiftImportPath) return false;
    PsiElement declaration = path.getParent();
    // True only when the path belongs to an import declaration that has a kind keyword somewhere
    // beneath it: "import struct M.S" gives true, "import M" gives false.
    return declaration instanceof SwiftImportDeclaration && PsiTreeUtil.findChildOfType(declaration, SwiftImportKind.class) != null;
  }

  public static boolean isStatic(@NotNull SwiftAttributesHolder element) {
    // The static flag comes from the element's attribute info, not from scanning modifier tokens
    // here.
    return element.getAttributes().isStatic();
  }

  public static @NotNull SwiftDeclarationKind getDeclarationKind(SwiftOperatorKind kind) {
    String text = kind.getText();
    if ("prefix".equals(text)) return SwiftDeclarationKind.prefixOperator;
    if ("postfix".equals(text)) return SwiftDeclarationKind.postfixOperator;
    if ("infix".equals(text)) return SwiftDeclarationKind.infixOperator;
    // A thrown AssertionError, unlike an assert statement, fails even when assertions are
    // disabled, so any text other than the three keywords always fails loudly.
    throw new AssertionError("unxpected operator kind: " + text);
  }

  public static boolean hasThrowingParameters(@NotNull SwiftCallableDeclaration<?> element) {
    // Checks every parameter clause and every parameter in them. It returns true as soon as one
    // parameter's type is a function type marked throws; non-function types never count.
    for (SwiftParameterClause clause : element.getParameterClauseList()) {
      for (SwiftParameter parameter : clause.getParameterList()) {
        SwiftType type = parameter.getSwiftType();
        if (type instanceof SwiftFunctionType && ((SwiftFunctionType)type).isThrows()) return true;
      }
    }
    return false;
  }

  public static boolean isThrowing(SwiftControlFlowOwner flowOwner) {
    // Closures count as throwing whatever their clause says; other owners need an explicit throws
    // or rethrows clause.
    if (flowOwner instanceof SwiftClosureExpression) return true;
    SwiftThrowsClause throwsClause = flowOwner.getThrowsClause();
    if (throwsClause == null) return false;
    return throwsClause.isThrows() || throwsClause.isRethrows();
  }

  public static @Nullable SwiftCodeBlock getElseBlock(@NotNull SwiftGuardStatement guardStatement) {
    // A guard statement has a single code block, which is its else branch.
    return guardStatement.getCodeBlock();
  }

  public static boolean isObserving(@NotNull SwiftModifierBlock modifier) {
    // Only the first modifier clause is inspected. A block that starts with willSet or didSet is
    // observing, even if later clauses are of another kind.
    SwiftModifierClause modifierClause = ContainerUtil.getFirstItem(modifier.getModifierClauseList());
    return modifierClause != null && (modifierClause instanceof SwiftWillSetClause || modifierClause instanceof SwiftDidSetClause);
  }

  public static @Nullable SwiftReferenceElement<SwiftSymbol> getReferenceElement(SwiftEnumCasePattern pattern) {
    //noinspection unchecked
    return (SwiftReferenceElement<SwiftSymbol>) PsiTreeUtil.findChildOfType(pattern, SwiftReferenceElement.class);
  }

  public static @Nullable SwiftTuplePattern getArgumentPattern(SwiftEnumCasePattern pattern) {
    // The first tuple pattern among the descendants holds the associated-value bindings of the
    // case pattern.
    return PsiTreeUtil.findChildOfType(pattern, SwiftTuplePattern.class);
  }

  public static @NotNull SwiftExpression getExpression(@NotNull SwiftExpressionPattern pattern) {
    ASTNode child = pattern.getNode().findChildByType(SwiftTokenTypes.EXPRESSIONS);
    // The assert runs only when assertions are enabled; otherwise a missing expression shows up as
    // a NullPointerException on the next line.
    assert child != null;
    SwiftExpression psi = child.getPsi(SwiftExpression.class);
    return psi;
  }

  public static @NotNull SwiftTypeElement getTargetTypeElement(@NotNull SwiftRequirement requirement) {
    throw new UnsupportedOperationException();
  }

  public static @Nullable SwiftInitializer getInitializer(@NotNull SwiftPsiElement element) {
    // Searches all descendants, not only direct children, and returns the first initializer found
    // in document order.
    return PsiTreeUtil.findChildOfType(element, SwiftInitializer.class);
  }

  public static @Nullable String getName(@NotNull SwiftTuplePatternItem item) {
    SwiftTuplePatternItemName nameElement = item.getNameElement();
    // The label text is read from the name element, and an item without a label yields null.
    return nameElement != null ? nameElement.getName() : null;
  }

  public static @Nullable String getObjcName(@NotNull SwiftSymbolDeclarator element) {
    // Objective-C name computation is left entirely to the Kotlin provider's companion object.
    return OCSwiftObjcNameProvider.Companion.getObjcName(element);
  }

  public static @Nullable String getShortObjcName(@NotNull SwiftSymbolDeclarator element) {
    // The short Objective-C name is left to the same provider as getObjcName.
    return OCSwiftObjcNameProvider.Companion.getShortObjcName(element);
  }

  public static boolean isForced(SwiftAsSign operator) {
    // The last token decides the form: "as!" ends in EXCL and is forced, and a plain "as" is
    // neither forced nor conditional.
    return operator.getLastChild().getNode().getElementType() == SwiftParserTypes.EXCL;
  }

  public static boolean isConditional(SwiftAsSign operator) {
    // "as?" ends in QUESTION_MARK and is conditional.
    return operator.getLastChild().getNode().getElementType() == SwiftParserTypes.QUESTION_MARK;
  }

  public static boolean isSuppressedWithNull(SwiftTryOperator tryOperator) {
    // "try?" turns a thrown error into a nil result, and it is recognised by its QUESTION_MARK
    // child token.
    return tryOperator.getNode().findChildByType(SwiftParserTypes.QUESTION_MARK) != null;
  }

  public static boolean isDisabledErrorPropagation(SwiftTryOperator tryOperator) {
    // "try!" stops the error from being passed on, and it is recognised by its EXCL child token.
    return tryOperator.getNode().findChildByType(SwiftParserTypes.EXCL) != null;
  }

  public static boolean isThrowing(SwiftTryOperator tryOperator) {
    // Only a bare "try" passes errors on; "try?" and "try!" both report false.
    return !tryOperator.isSuppressedWithNull() && !tryOperator.isDisabledErrorPropagation();
  }

  public static @Nullable SwiftExpression getExpression(SwiftLazyBinaryExpression expression) {
    // The wrapped expression is the first child. replaceWithExpression uses this to unwrap a lazy
    // replacement.
    return (SwiftExpression)expression.getFirstChild();
  }

  public static @NotNull SwiftExpression replaceWithExpression(@NotNull SwiftExpression original, @NotNull SwiftExpression replacement) {
    // A trailing closure position can hold only a closure. The closure is first turned into a
    // labelled argument, and the replacement then goes into that argument's value instead.
    if (isTailClosure(original) && !(replacement instanceof SwiftClosureExpression)) {
      SwiftExpression closure = convertTailClosureToOrdinaryArgument((SwiftClosureExpression)original);
      // The value returned by the conversion is no longer a trailing closure, so this call does
      // not convert again.
      return closure.replaceWithExpression(replacement);
    }

    // A lazy replacement placed inside an existing lazy expression would nest two lazy wrappers,
    // so in that case only its inner expression is inserted.
    if (replacement instanceof SwiftLazyBinaryExpression) {
      PsiElement parent = original.getParent();

      // Walk up through binary, conditional, is, as and try expressions to find an enclosing lazy expression
      while (parent instanceof SwiftBinaryExpression
             || parent instanceof SwiftConditionalExpression
             || parent instanceof SwiftIsExpression
             || parent instanceof SwiftAsExpression
             || parent instanceof SwiftTryExpression) {
        parent = parent.getParent();
      }

      // If no enclosing lazy expression is found, the lazy replacement falls through and is
      // inserted whole.
      if (parent instanceof SwiftLazyBinaryExpression) {
        SwiftExpression actualExpression = ((SwiftLazyBinaryExpression)replacement).getExpression();
        return original.replaceWithExpression(actualExpression);
      }
    }

    // Wrap operator references in parentheses unless they are placed directly into an argument
    if (replacement instanceof SwiftOperatorReferenceExpression) {
      PsiElement parent = original.getParent();
      // Inside an argument a bare operator reference is kept as it is. Elsewhere it is placed into
      // a dummy "(a)" in place of "a", so replacing x with + in "let f = x" gives "let f = (+)".
      if (!(parent instanceof SwiftArgument)) {
        // Create dummy expression to extract argument
        SwiftParenthesizedExpression parenthesized = (SwiftParenthesizedExpression)SwiftPsiElementFactory.getInstance(original)
                                                                                                         .createExpression("(a)", null);
        SwiftArgument argument = parenthesized.getArgumentList().getArgumentList().get(0);
        SwiftExpression argumentValue = argument.getExpression();
        argumentValue.replace(replacement);
        // The recursive call receives a parenthesized expression, which is not an operator
        // reference, so it reaches the plain replace below.
        return replaceWithExpression(original, parenthesized);
      }
    }

    // replace returns the element that is actually in the tree now, and that element is returned
    // instead of the argument that was passed in.
    return (SwiftExpression)original.replace(replacement);
  }

  public static boolean isTailClosure(@NotNull PsiElement closure) {
    // A closure inside the parentheses has an argument as its parent, so only the closure that the
    // call reports as its trailing closure matches.
    return closure instanceof SwiftClosureExpression &&
           closure.getParent() instanceof SwiftCallExpression &&
           ((SwiftCallExpression)closure.getParent()).getTailClosure() == closure;
  }

  public static @NotNull SwiftExpression convertTailClosureToOrdinaryArgument(@NotNull SwiftClosureExpression original) {
    // The closure is copied first because the original node is replaced or deleted below, and the
    // copy becomes the new argument value.
    PsiElement copy = original.copy();
    SwiftCallExpression call = (SwiftCallExpression)original.getParent();
    // The label is resolved before any edit, while the call still resolves in its original form.
    String argumentName = findTailClosureArgumentName(call);
    SwiftParenthesizedArgumentList argumentList = call.getArgumentList();
    SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(original);
    // The dummy call "a(label:value)" supplies a ready-made labelled argument, or a whole argument
    // list when the call has no parentheses.
    SwiftCallExpression dummyCall = (SwiftCallExpression)factory.createExpression("a(label:value)", null);

    if (argumentList == null) {
      // For "f { ... }" the closure node itself is replaced by the dummy argument list, which then
      // becomes the call's argument list.
      argumentList = (SwiftParenthesizedArgumentList)original.replace(dummyCall.getArgumentList());
    }
    else {
      SwiftArgument dummyArg = dummyCall.getArgumentList().getArgumentList().get(0);
      // For "f(1) { ... }" the dummy argument is appended to the existing list and the trailing
      // closure is removed.
      argumentList.add(dummyArg);
      original.delete();
    }

    List<SwiftArgument> args = argumentList.getArgumentList();

    // Expect new argument to be added last
    SwiftArgument targetArgument = args.get(args.size() - 1);
    // A null name removes the "label" placeholder, so the argument ends up unlabeled.
    targetArgument.setName(argumentName);
    return targetArgument.getExpression().replaceWithExpression((SwiftExpression)copy);
  }

  private static @Nullable String findTailClosureArgumentName(@NotNull SwiftCallExpression call) {
    // Applies the resolve result's substitutor to the symbol's declared type before checking it,
    // so the resolved function type is read.
    SwiftSymbolResult<? extends SwiftSymbol> result = call.advancedResolve();
    SwiftSymbol symbol = result.getSymbol();
    if (symbol == null) return null;
    SwiftType type = result.getSubstitutor().substitute(symbol.getSwiftType());
    if (!(type instanceof SwiftFunctionType)) {
      return null;
    }
    SwiftFunctionDomainType domain = ((SwiftFunctionType)type).getDomain();
    int size = domain.itemCount();
    // A callee with no parameters has no label to give; null is also returned when nothing
    // resolves or the type is not a function type.
    if (size == 0) return null;
    // The trailing closure fills the last parameter, so that parameter's external name is the
    // label.
    SwiftFunctionDomainType.ParameterItem item = domain.get(size - 1);
    return item.getExternalName();
  }

  public static @NotNull SwiftClosureExpression convertLastClosureArgumentToTailClosure(@NotNull SwiftClosureExpression closure) {
    //noinspection ConstantConditions
    return convertLastClosureArgumentToTailClosure(closure, null);
  }

  public static @NotNull SwiftClosureExpression convertLastClosureArgumentToTailClosure(@NotNull SwiftClosureExpression closure,
                                                                                  @Nullable Function<PsiElement, Void> processTrailingClosure) {
    PsiElement parent = closure.getParent();
    // These asserts state the required shape: closure, then argument, then parenthesized list,
    // then call. The caller must make sure the argument is the last one, because its position is
    // not checked here.
    assert parent instanceof SwiftArgument;
    PsiElement parent1 = parent.getParent();
    assert parent1 instanceof SwiftParenthesizedArgumentList;
    PsiElement parent2 = parent1.getParent();
    assert parent2 instanceof SwiftCallExpression;
    // add inserts a copy as the call's last child and returns the inserted node, which is the new
    // trailing closure.
    PsiElement tailClosure = parent2.add(closure);
    // The callback runs before the old argument is deleted, so it sees the new trailing closure
    // while the original argument is still in place.
    if (processTrailingClosure != null) processTrailingClosure.fun(tailClosure);
    parent.delete();
    // A list left empty loses its parentheses: "f({ x })" becomes "f { x }", while "f(1, { x })"
    // becomes "f(1) { x }".
    if (((SwiftParenthesizedArgumentList)parent1).getArgumentList().isEmpty()) parent1.delete();
    return (SwiftClosureExpression) tailClosure;
  }

  public static boolean isStatement(@NotNull SwiftExpression expression) {
    // Only the direct parent is checked, so an expression nested in another expression is never a
    // statement.
    return expression.getParent() instanceof SwiftStatementOwner;
  }

  /**
   * Checks whether a line break between two nodes separates statements.
   *
   * @param prev - elements that is assumed to occur before line break
   * @param next - elements that is assumed to occur after line break
   *
   * @return whether the parameters elements are in different statement according to given line break
   */
  @SuppressWarnings("unused")
  public static boolean checkIfStatementsSplit(@NotNull ASTNode prev, @NotNull ASTNode next) {
    LeafElement nextFirstLeaf = TreeUtil.findFirstLeaf(next);

    if (nextFirstLeaf == null) {
      return true;
    }

    if (nextFirstLeaf.getElementType() == SwiftParserTypes.L_CURLY) {
      //end-of-statement cannot start with {
      return false;
    }

    return true;
  }

  @Contract("null -> false")
  public static boolean isStaticContext(final @Nullable SwiftPsiElement context) {
    // False for null and for any element that does not hold attributes.
    return context instanceof SwiftAttributesHolder && isStatic((SwiftAttributesHolder)context);
  }

  @Contract("null, _ -> false")
  public static boolean isSameTypeSymbol(final @Nullable SwiftPsiElement context, final @Nullable SwiftTypeSymbol typeSymbol) {
    if (context instanceof SwiftMemberDeclaration && typeSymbol != null) {
      SwiftTypeDeclaration classDeclaration = ((SwiftMemberDeclaration)context).getContainingClass();
      // Symbols are compared by identity, so an equal but separate symbol object does not match.
      return classDeclaration != null && classDeclaration.getSwiftSymbol() == typeSymbol;
    }
    return false;
  }

  public static boolean hasClassQualifier(final @Nullable SwiftReferenceElement reference) {
    if (reference == null) return false;
    // With strict set to false the reference itself can be the qualified element that is found.
    SwiftQualifiedReferenceElement ref = PsiTreeUtil.findChildOfType(reference, SwiftQualifiedReferenceElement.class, false);
    if (ref == null) return false;
    SwiftPsiElement qualifier = ref.getQualifier();
    // True only when the qualifier is a reference that resolves to a type symbol, as Foo in
    // "Foo.bar"; other qualifiers or unresolved ones give false.
    if (qualifier instanceof SwiftReferenceExpression) {
      SwiftSymbol symbol = ((SwiftReferenceExpression)qualifier).resolveToSymbol();
      return symbol instanceof SwiftTypeSymbol;
    }
    return false;
  }

  @Contract("null -> false")
  public static boolean isLibrarySymbol(final @Nullable SwiftSymbol symbol) {
    // A symbol counts as coming from a library only when its file is a library module file.
    return symbol != null && symbol.getContainingFile() instanceof SwiftLibraryModuleFile;
  }

  public static @NotNull SwiftType getPairType(final @NotNull SwiftDictionaryItem item) {
    final SwiftExpression value = item.getValue();
    final SwiftType keyType = item.getKey().getType();
    // A missing value gives UNKNOWN in the value slot, so the pair is always a two-element tuple
    // with empty attributes.
    final SwiftType valueType = value != null ? value.getType() : SwiftType.UNKNOWN;
    final SwiftTupleType type = SwiftTupleTypeImpl.buildTupleType(SwiftAttributesInfo.EMPTY, keyType, valueType);
    //noinspection ConstantConditions
    return type;
  }

  @SuppressWarnings("unused")
  public static @NotNull SwiftType getType(PsiElement element) {
    throw new UnsupportedOperationException(element.getClass().getCanonicalName());
  }

  public static boolean isNonQualifiedInvokedReference(@NotNull SwiftExpression expression) {
    // "foo(1)" or "foo[0]" gives true, and "a.foo(1)" gives false because of its qualifier. Only
    // the reference's direct parent is checked.
    return expression instanceof SwiftReferenceExpression
           && ((SwiftReferenceExpression)expression).getQualifier() == null
           && (expression.getParent() instanceof SwiftCallExpression || expression.getParent() instanceof SwiftSubscriptExpression);
  }
}
