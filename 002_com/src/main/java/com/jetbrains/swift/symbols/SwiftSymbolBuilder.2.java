/*
 * Turns Swift syntax nodes of a generic tree type T into symbols and hands each one to the
 * inherited builder through builder.process. The public processLocalDeclaration dispatches on a
 * node's element type to handlers for parameter clauses, variables, optional bindings, case items
 * and conditions, catch clauses, for-in loops, accessor clauses, local functions, labels, classes
 * and type aliases. Private handlers for imports, operators and precedence groups read child nodes
 * and build the matching symbols, and imports are also passed to a freshly created
 * OCSwiftSymbolBuilder. The fields myScope, myContext and mySwiftVersion are shared state that
 * several handlers read.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.expression.SwiftClosureExpressionImpl;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.symbols.ocswift.OCSwiftSymbolBuilder;
import com.jetbrains.swift.symbols.parameter.SwiftInlineParameterSymbol;
import com.jetbrains.swift.symbols.variable.CaseItemTypeInfo;
import com.jetbrains.swift.symbols.variable.ForInInitializerInfo;
import com.jetbrains.swift.symbols.variable.TypeAnnotationInfo;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;
import java.util.Collections;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builder driver over a generic syntax tree type T, using the inherited structure, builder,
 * project, file and context members to walk nodes and emit symbols.
 */
public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {
  /**
   * Text range of the enclosing closure scope, null by default. Inlined parameters require it to
   * be set, and labels receive it as their scope even when it is null.
   */
  @Nullable private TextRange myScope = null;
  /**
   * Enclosing member, forwarded to each OCSwiftSymbolBuilder and used as the owner of parameter
   * clauses when it is a SwiftCallableSymbol.
   */
  @Nullable private SwiftMemberSymbol myContext;
  /**
   * Swift version used to pick the common error type name and passed to the OC builder. Operator
   * declarations read the version from the file's compiler settings instead.
   */
  private Version mySwiftVersion;

  /**
   * An import with no IMPORT_PATH child yields no symbol. The path text is unescaped into a
   * qualified name, and the IMPORT_KIND child is optional.
   */
  private void processImportDeclaration(@NotNull T importStatement) {
    assertType(importStatement, SwiftParserTypes.IMPORT_DECLARATION);
    T importPath = getChildByType(importStatement, SwiftParserTypes.IMPORT_PATH);
    if (importPath == null) return;

    SwiftAttributesInfo attributesInfo = collectAttributes(importStatement);
    String packageName = SwiftNameUtil.unescapeQualifiedName(nodeText(importPath));
    T importKindNode = getChildByType(importStatement, SwiftParserTypes.IMPORT_KIND);
    SwiftDeclarationKind importKind = getImportKind(importKindNode);
    SwiftImportSymbolImpl importSymbol = new SwiftImportSymbolImpl(props(attributesInfo, importPath, packageName), importKind);
    builder.process(importSymbol);

    // Runs only after the symbol has gone to the main builder, and uses a new OC builder on each
    // call.
    createOcSwiftBuilder().processImport(importSymbol);
  }

  @NotNull
  private OCSwiftSymbolBuilder createOcSwiftBuilder() {
    // Captures the current values of the shared fields, so a later change to myContext or
    // mySwiftVersion does not affect a builder that already exists.
    return new OCSwiftSymbolBuilder(project, builder, mySwiftVersion, myContext, myVirtualFile, context);
  }

  @Nullable
  private SwiftDeclarationKind getImportKind(@Nullable T importKind) {
    // Looks up the kind keyword's text in MODIFIER_SYMBOL_KINDS, and returns null when the import
    // has no kind node.
    return importKind != null ? SwiftPsiImplUtil.MODIFIER_SYMBOL_KINDS.get(nodeText(importKind)) : null;
  }

  /**
   * Builds an operator symbol, returning without one when the sign is missing or the leading
   * fixity keyword maps to no declaration kind.
   */
  private void processOperatorDeclaration(@NotNull T operator) {
    assertType(operator, SwiftParserTypes.OPERATOR_DECLARATION);

    T operatorSign = getChildByType(operator, SwiftParserTypes.OPERATOR_SIGN);
    if (operatorSign == null) return;

    T operatorKind = getFirstChild(operator);
    assert operatorKind != null : "infix, postfix, or prefix expected";
    SwiftDeclarationKind kind = SwiftOperatorUtils.getOperatorDeclarationKind(nodeText(operatorKind));
    if (kind == null) return;

    // Swift 3 and later record only the precedence group name. Older versions record a numeric
    // precedence, an associativity and an assignment flag instead.
    if (SwiftCompilerSettings.getSwiftVersion(file).isOrGreaterThan(3, 0)) {
      T precedenceGroup = getChildByType(operator, SwiftParserTypes.PRECEDENCE_GROUP_NAME);
      String precedenceGroupName = precedenceGroup != null ? nodeText(precedenceGroup) : null;
      Swift3OperatorSymbol operatorSymbol = new Swift3OperatorSymbol(props(operator, operatorSign), precedenceGroupName, kind);
      builder.process(operatorSymbol);
    }
    else {
      SwiftOperatorAssociativity associativity = getAssociativity(getChildByType(operator, SwiftParserTypes.ASSOCIATIVITY_CLAUSE));
      int precedence = getPrecedence(getChildByType(operator, SwiftParserTypes.PRECEDENCE_CLAUSE));
      T assignmentClause = getChildByType(operator, SwiftParserTypes.ASSIGNMENT_CLAUSE);
      // The flag is set only when the clause text is exactly "assignment".
      boolean assignment = assignmentClause != null && "assignment".equals(nodeText(assignmentClause));
      builder.process(new Swift2OperatorSymbol(props(operator, operatorSign), precedence, associativity, assignment, kind));
    }
  }

  /**
   * Returns 100 when the clause or its decimal literal is absent, or when the text fails to parse.
   * For example "140" gives 140, while "1_000" or a value beyond int range throws inside parseInt
   * and falls back to 100.
   */
  private int getPrecedence(@Nullable T precedenceClause) {
    if (precedenceClause == null) return 100;
    T decimal = getChildByType(precedenceClause, SwiftParserTypes.DECIMAL_LITERAL);
    if (decimal == null) return 100;
    try {
      return Integer.parseInt(nodeText(decimal));
    }
    catch (NumberFormatException e) {
      return 100;
    }
  }

  @NotNull
  private SwiftOperatorAssociativity getAssociativity(@Nullable T associativityClause) {
    // Matches substrings of the whole clause text, checking "left" before "right", so
    // "associativity left" gives left and any text containing neither gives none.
    if (associativityClause == null) return SwiftOperatorAssociativity.none;
    String text = nodeText(associativityClause);
    if (text.contains("left")) return SwiftOperatorAssociativity.left;
    if (text.contains("right")) return SwiftOperatorAssociativity.right;

    return SwiftOperatorAssociativity.none;
  }

  /**
   * Skips groups with no identifier. Otherwise the children are scanned in order, and every
   * relation clause adds its names, so repeated lowerThan or higherThan clauses accumulate.
   */
  private void processPrecedenceGroupDeclaration(@NotNull T precedenceGroup) {
    T name = getChildByType(precedenceGroup, SwiftParserTypes.IDENTIFIER);
    if (name == null) return;
    SwiftPrecedenceGroupSymbol precedenceGroupSymbol = new SwiftPrecedenceGroupSymbol(props(precedenceGroup, name));

    for (T child : getChildren(precedenceGroup)) {
      IElementType t = type(child);
      if (t == SwiftParserTypes.PRECEDENCE_GROUP_ASSIGNMENT) {
        T assignmentValue = getChildByType(child, TokenSet.create(SwiftParserTypes.TRUE, SwiftParserTypes.FALSE));
        if (assignmentValue != null) {
          // Only a TRUE or FALSE token is read, so parseBoolean sees a "true" or "false" literal.
          precedenceGroupSymbol.setAssignment(Boolean.parseBoolean(nodeText(assignmentValue)));
        }
      }
      else if (t == SwiftParserTypes.PRECEDENCE_GROUP_ASSOCIATIVITY) {
        precedenceGroupSymbol.setAssociativity(getAssociativity(child));
      }
      else if (t == SwiftParserTypes.PRECEDENCE_GROUP_RELATION) {
        T relation = getChildByType(child, SwiftParserTypes.IDENTIFIER);
        // A relation clause must carry its keyword identifier. Keywords other than lowerThan and
        // higherThan are ignored, and their group names are dropped.
        assert relation != null;
        List<String> names = ContainerUtil.map(getChildrenByType(child, SwiftParserTypes.PRECEDENCE_GROUP_NAME), this::nodeText);
        String relationName = nodeText(relation);
        if ("lowerThan".equals(relationName)) {
          precedenceGroupSymbol.addLowerThan(names);
        }
        else if ("higherThan".equals(relationName)) {
          precedenceGroupSymbol.addHigherThan(names);
        }
      }
    }
    // Emitted only after every child has been applied, so the builder receives the complete group.
    builder.process(precedenceGroupSymbol);
  }

  /**
   * Entry point for declarations inside a body. Getter and implicit getter clauses produce
   * nothing, and any other unlisted type is logged as an error rather than thrown.
   */
  public void processLocalDeclaration(@NotNull T declaration) {
    IElementType t = type(declaration);

    if (t == SwiftParserTypes.PARAMETER_CLAUSE) {
      // A context that is not callable leaves the parameter builder without an owner.
      SwiftCallableSymbol callableSymbol = myContext instanceof SwiftCallableSymbol ? ((SwiftCallableSymbol)myContext) : null;
      newParameterBuilder(callableSymbol, true).processParameterClause(declaration);
    }
    else if (t == SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE) {
      new ClosureParameterBuilder(true).processParameterClause(declaration);
    }
    else if (t == SwiftParserTypes.VARIABLE_DECLARATION) {
      SwiftDeclarationKind declarationKind = SwiftDeclarationKind.localVariable;
      processVariableDeclaration(declaration, declarationKind, isConstantVariable(declaration));
    }
    else if (t == SwiftParserTypes.OPTIONAL_BINDING_VARIABLES) {
      processOptionalBindingVariables(declaration);
    }
    else if (t == SwiftParserTypes.FOR_STATEMENT) {
      // Loop variables declared in the statement are always treated as non-constant locals.
      T variableDeclaration = getChildByType(declaration, SwiftParserTypes.VARIABLE_DECLARATION);
      if (variableDeclaration != null) {
        processVariableDeclaration(variableDeclaration, SwiftDeclarationKind.localVariable, false);
      }
    }
    else if (t == SwiftParserTypes.CASE_ITEM) {
      processCaseItem(declaration);
    }
    else if (t == SwiftParserTypes.CASE_CONDITION) {
      //noinspection unchecked
      T forInStatement = (T)structure.getParent(declaration);
      // A case condition whose parent is a for-in statement yields no symbols here.
      if (forInStatement != null && type(forInStatement) == SwiftParserTypes.FOR_IN_STATEMENT) {
        // do nothing
      }
      else {
        // The condition's end offset is passed as the effective offset, and the variables are
        // typed from the condition's INITIALIZER child.
        initialVariable(SwiftDeclarationKind.localVariable, structure.getEndOffset(declaration)).
          processDeclarationPattern(declaration, createCaseConditionInitializer(declaration));
      }
    }
    else if (t == SwiftParserTypes.CATCH_CLAUSE) {
      // Catch patterns get offset -1 and are typed as the Swift error type.
      initialVariable(SwiftDeclarationKind.localVariable, -1).processDeclarationPattern(declaration, buildErrorTypeInfo());
    }
    else if (t == SwiftParserTypes.FOR_IN_STATEMENT) {
      processForInStatement(declaration);
    }
    else if (t == SwiftParserTypes.INLINED_PARAMETER) {
      processInlinedParameter(declaration);
    }
    else if (t == SwiftParserTypes.SETTER_CLAUSE ||
             t == SwiftParserTypes.WILL_SET_CLAUSE ||
             t == SwiftParserTypes.DID_SET_CLAUSE) {
      // The implicit parameter of set, willSet and didSet clauses is built as a constant with the
      // LET modifier.
      letVariable(SwiftDeclarationKind.parameter).processModifierClauseParameter(declaration);
    }
    else if (t == SwiftParserTypes.FUNCTION_DECLARATION) {
      processFunctionDeclaration(declaration, SwiftDeclarationKind.localFunction);
    }
    else if (t == SwiftParserTypes.LABELED_STATEMENT) {
      processLabeledStatement(declaration);
    }
    else if (SwiftTokenTypes.CLASSES.contains(t)) {
      processClassDeclaration(declaration);
    }
    else if (t == SwiftParserTypes.TYPE_ALIAS_DECLARATION) {
      processTypeAliasDeclaration(declaration);
    }
    else if (t != SwiftParserTypes.GETTER_CLAUSE && t != SwiftParserTypes.IMPLICIT_GETTER_CLAUSE) {
      OCLog.LOG.error("unknown declaration type: " + t);
    }
  }

  @NotNull
  private TypeAnnotationInfo buildErrorTypeInfo() {
    // The error type's qualified name depends on mySwiftVersion and is turned into a top-level
    // reference type for this file.
    SwiftCommonClassNames classNames = SwiftCommonClassNames.getInstance(mySwiftVersion);
    String errorQN = classNames.getSwiftErrorType();
    return new TypeAnnotationInfo(SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(errorQN, myVirtualFile, project));
  }

  private void processInlinedParameter(@NotNull T inlinedParameter) {
    assertType(inlinedParameter, SwiftParserTypes.INLINED_PARAMETER);
    OCLog.LOG.assertTrue(myScope != null, "inlined parameter can appear only in closure scope");
    // Requires the node to be an ASTNode with SwiftInlinedParameter PSI, unlike the for-in and
    // case-item helpers, which check the node type first.
    SwiftInlinedParameter inlinedParameterPsi = ((ASTNode)inlinedParameter).getPsi(SwiftInlinedParameter.class);
    OCLog.LOG.assertTrue(inlinedParameterPsi != null, "inlined parameter can appear only in closure scope");
    final SwiftClosureExpressionImpl.ClosureParameterTypeInfo info =
      new SwiftClosureExpressionImpl.ClosureParameterTypeInfo(inlinedParameterPsi, null);
    // Inlined parameters carry no attributes, and their type info is built from the PSI with a
    // null second argument.
    SymbolProps props = props(SwiftAttributesInfo.EMPTY, inlinedParameter);
    builder.process(new SwiftInlineParameterSymbol(props, info, myScope));
  }

  private void processCaseItem(@NotNull T declaration) {
    assertType(declaration, SwiftParserTypes.CASE_ITEM);
    @Nullable T pattern = getChildByType(declaration, SwiftTokenTypes.PATTERNS);
    // A case item without a pattern child declares no variables.
    if (pattern == null) return;
    int effectiveOffset = structure.getEndOffset(declaration);
    initialVariable(SwiftDeclarationKind.localVariable, effectiveOffset).
      processDeclarationPattern(declaration, createCaseItemInitializer(declaration));
  }

  @NotNull
  private VariableScope.Variable initialVariable(@NotNull SwiftDeclarationKind kind, int effectiveOffset) {
    return new VariableScope(SwiftAttributesInfo.EMPTY, kind, false).new Variable(SwiftModifierInfo.EMPTY, Collections.emptyMap(), effectiveOffset);
  }

  @NotNull
  private VariableScope.Variable letVariable(@NotNull SwiftDeclarationKind kind) {
    return new VariableScope(SwiftAttributesInfo.EMPTY, kind, true).new Variable(SwiftModifierInfo.LET, Collections.emptyMap(), -1);
  }

  @Nullable
  private VariableTypeInfo createCaseConditionInitializer(@NotNull T declaration) {
    assertType(declaration, SwiftParserTypes.CASE_CONDITION);
    // A condition without an INITIALIZER passes null on to createVariableTypeInfoFromInitializer.
    @Nullable T initializer = getChildByType(declaration, SwiftParserTypes.INITIALIZER);
    return createVariableTypeInfoFromInitializer(initializer);
  }

  private void processOptionalBindingVariables(@NotNull T declaration) {
    assertType(declaration, SwiftParserTypes.OPTIONAL_BINDING_VARIABLES);
    // Null for the first binding. After that, each call to isConstantOptionalBindingVariable
    // receives the previous binding's result, and each binding is processed in its own
    // VariableScope.
    Boolean previousVariableConstantness = null;
    for (T variable : getChildrenByType(declaration, SwiftParserTypes.OPTIONAL_BINDING_VARIABLE)) {
      previousVariableConstantness = isConstantOptionalBindingVariable(variable, previousVariableConstantness);
      new VariableScope(SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.localVariable, previousVariableConstantness).processOptionalBindingVariable(variable);
    }
  }

  @Nullable
  private VariableTypeInfo createForInInitializer(@NotNull T declaration) {
    assertType(declaration, SwiftParserTypes.FOR_IN_STATEMENT);
    // Other tree representations have no PSI to build from, so they get null type info.
    if (declaration instanceof ASTNode) {
      SwiftForInStatement forIn = ((ASTNode)declaration).getPsi(SwiftForInStatement.class);
      return new ForInInitializerInfo(forIn);
    }
    else {
      return null;
    }
  }

  @Nullable
  private VariableTypeInfo createCaseItemInitializer(@NotNull T declaration) {
    assertType(declaration, SwiftParserTypes.CASE_ITEM);
    // Same fallback as the for-in helper: type info is built only from ASTNode PSI, and is null
    // otherwise.
    if (declaration instanceof ASTNode) {
      SwiftCaseItem caseItem = ((ASTNode)declaration).getPsi(SwiftCaseItem.class);
      return new CaseItemTypeInfo(caseItem);
    }
    else {
      return null;
    }
  }

  private void processLabeledStatement(@NotNull T declaration) {
    assertType(declaration, SwiftParserTypes.LABELED_STATEMENT);
    T nameElement = getChildByType(declaration, SwiftParserTypes.IDENTIFIER);
    // A labeled statement must have an identifier, and the label symbol is scoped to the current
    // myScope.
    assert nameElement != null : "labeled statement must have name element";
    SymbolProps props = props(declaration, nameElement);
    builder.process(new SwiftLabelSymbol(props, myScope));
  }
}
