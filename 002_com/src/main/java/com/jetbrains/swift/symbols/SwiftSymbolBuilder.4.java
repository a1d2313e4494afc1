/*
 * Walks a Swift syntax tree, generic over the node type T, and turns declarations into symbols
 * that are passed on to the builder's processor. Type-like declarations (class, protocol, enum,
 * struct, extension) become type symbols: generics are read first, then a nested builder collects
 * members, generic clause and supertypes before the symbol is emitted. Attributes and declaration
 * specifiers come from a declaration's ATTRIBUTES child and feed variable scopes. The shared
 * fields myScope and myContainingClass decide whether a type symbol is local and whether it is
 * also handed to the Objective-C side builder. For-in statements yield a constant local loop
 * variable.
 */
package com.jetbrains.swift.symbols;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttributeImpl;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttributeObjcImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftClassSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftEnumSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftExtensionSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftLocalClassSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftLocalEnumSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftLocalProtocolSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftLocalStructSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftProtocolSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftStructSymbolImpl;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.SwiftParserTypes.*;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.DECLARATION_SPECIFIER_TOKENS;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.EXPRESSIONS;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {

  /**
   * When non-null, type declarations get local symbol classes bound to this range and extensions
   * are skipped; null means the declaration is at file level.
   */
  @Nullable
  private TextRange myScope = null;

  /**
   * Only when this is null does processClassDeclaration pass the finished symbol to
   * createOcSwiftBuilder().
   */
  @Nullable
  private SwiftTypeSymbol myContainingClass;

  /**
   * Attributes are gathered once per declaration and shared by every variable that VariableScope
   * builds from it.
   */
  private void processVariableDeclaration(@NotNull T varDecl, @NotNull SwiftDeclarationKind declarationKind, boolean isConstant) {
    assertType(varDecl, VARIABLE_DECLARATION);
    final SwiftAttributesInfo attributesInfo = collectAttributes(varDecl);
    new VariableScope(attributesInfo, declarationKind, isConstant).processVariableDeclaration(varDecl);
  }

  public void processForInStatement(@NotNull T forInStatement) {
    assertType(forInStatement, FOR_IN_STATEMENT);

    // The type info is computed from the whole statement before the pattern is looked up, then
    // handed to the pattern so its bindings can take their types from it.
    final VariableTypeInfo initializer = createForInInitializer(forInStatement);

    // The pattern may be a plain pattern initializer or a case condition; if neither child exists
    // no variable is created.
    final T patternInitializer = getChildByType(forInStatement, TokenSet.create(PATTERN_INITIALIZER, CASE_CONDITION));
    if (patternInitializer != null) {
      // Loop variables are always local constants with no attributes.
      final VariableScope scope = new VariableScope(SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.localVariable, true);

      final T initializerExpression = getChildByType(forInStatement, EXPRESSIONS);
      // The offset is the end of the iterated expression when one exists, otherwise the end of the
      // pattern; for `for x in items` it is the end of `items`.
      final int effectiveOffset = structure.getEndOffset(initializerExpression != null ? initializerExpression : patternInitializer);
      final VariableScope.Variable variable = scope.new Variable(SwiftModifierInfo.LET, Collections.emptyMap(), effectiveOffset);
      variable.processDeclarationPattern(patternInitializer, initializer);
    }
  }

  /**
   * The assert limits callers to the listed node kinds; a declaration without an ATTRIBUTES child
   * yields empty specifier and attribute collections.
   */
  @NotNull
  private SwiftAttributesInfo collectAttributes(@NotNull T declaration, @NotNull String... ignoredAttributeNames) {
    assertType(declaration, VARIABLE_DECLARATION,
               FUNCTION_DECLARATION, SUBSCRIPT_DECLARATION, INITIALIZER_DECLARATION, ENUM_CASE_CLAUSE, TUPLE_TYPE_ITEM,
               PARAMETER_TYPE_ANNOTATION, CLOSURE_PARAMETER, PARAMETER, INLINED_PARAMETER, TYPE_ALIAS_DECLARATION, ASSOCIATED_TYPE_DECLARATION,
               IMPORT_DECLARATION, OPERATOR_DECLARATION, LABELED_STATEMENT, ARGUMENT, GETTER_CLAUSE, SETTER_CLAUSE, DID_SET_CLAUSE,
               WILL_SET_CLAUSE, CLASS_DECLARATION, PROTOCOL_DECLARATION, STRUCT_DECLARATION, ENUM_DECLARATION, EXTENSION_DECLARATION,
               TYPE_ANNOTATION, FUNCTION_RESULT, PRECEDENCE_GROUP_DECLARATION, TYPE_ASSIGNMENT);
    // The EnumSet stores a repeated specifier once, while the attribute list keeps duplicates in
    // source order.
    final EnumSet<SwiftDeclarationSpecifiers> declarationSpecifiers = EnumSet.noneOf(SwiftDeclarationSpecifiers.class);
    final List<SwiftSymbolAttribute> attributes = ContainerUtil.newArrayList();
    final T attributeList = getChildByType(declaration, ATTRIBUTES);
    if (attributeList != null) {
      for (T child : getChildren(attributeList)) {
        if (type(child) == DECLARATION_SPECIFIER) {
          final SwiftDeclarationSpecifiers kind = getDeclarationSpecifier(child);
          declarationSpecifiers.add(kind);
        }
        else if (type(child) == ATTRIBUTE) {
          processAttribute(child, attributes, ignoredAttributeNames);
        }
      }
    }
    return SwiftAttributesInfoImpl.create(attributes, declarationSpecifiers);
  }

  /**
   * If several IDENTIFIER children occur the last one wins; the attribute is dropped when it has
   * no identifier or its name equals one of ignoredAttributeNames.
   */
  private void processAttribute(@NotNull T node, @NotNull Collection<SwiftSymbolAttribute> attributes, @NotNull String... ignoredAttributeNames) {
    assertType(node, ATTRIBUTE);
    String name = null;
    T attributeArgument = null;
    for (T child : getChildren(node)) {
      if (type(child) == IDENTIFIER) {
        name = nodeText(child);
      }
      else if (type(child) == ATTRIBUTE_ARGUMENT_CLAUSE) {
        attributeArgument = child;
      }
    }
    if (name != null && !ArrayUtil.contains(name, ignoredAttributeNames)) {
      attributes.add(buildAttribute(name, attributeArgument));
    }
  }

  /**
   * The objc attribute keeps its argument as joined token text; every other attribute keeps its
   * raw clause text without the outer characters.
   */
  @NotNull
  private SwiftSymbolAttribute buildAttribute(@NotNull String name, @Nullable T argumentsClause) {
    if (SwiftAttributesInfo.OBJC.getType().equals(name)) {
      // Children other than parentheses and block comments are concatenated, so `@objc(name)`
      // gives "name"; an empty clause gives an empty string rather than null.
      final StringBuilder value = new StringBuilder();
      if (argumentsClause != null) {
        for (T child : getChildren(argumentsClause)) {
          if (type(child) != L_PAREN &&
              type(child) != R_PAREN &&
              type(child) != BLOCK_COMMENT) {
            value.append(nodeText(child));
          }
        }
        return new SwiftSymbolAttributeObjcImpl(name, value.toString());
      }
      // An objc attribute without a clause carries a null value.
      return new SwiftSymbolAttributeObjcImpl(name, null);
    }
    else if (argumentsClause != null) {
      final String nodeText = nodeText(argumentsClause);
      // Assumes the clause text starts and ends with a parenthesis and has at least two
      // characters; nullize with trimming turns a blank argument such as `( )` into null.
      final String argumentText = nodeText.substring(1, nodeText.length() - 1); // strip parens
      return new SwiftSymbolAttributeImpl(name, StringUtil.nullize(argumentText, true));
    }
    return new SwiftSymbolAttributeImpl(name, null);
  }

  /**
   * The specifier text, including any parameter, is mapped to the enum constant by
   * SwiftDeclarationSpecifiers.get.
   */
  @NotNull
  public SwiftDeclarationSpecifiers getDeclarationSpecifier(@NotNull T declarationSpecifier) {
    assertType(declarationSpecifier, DECLARATION_SPECIFIER);
    return SwiftDeclarationSpecifiers.get(getDeclarationSpecifierText(declarationSpecifier));
  }

  /**
   * For `private(set)` this returns "private(set)"; a parameter node without an identifier falls
   * back to the bare keyword text.
   */
  @NotNull
  private String getDeclarationSpecifierText(@NotNull T declarationSpecifier) {
    assertType(declarationSpecifier, DECLARATION_SPECIFIER);
    final T specifier = getChildByType(declarationSpecifier, DECLARATION_SPECIFIER_TOKENS);
    // A specifier node must hold a keyword token with non-empty text; the asserts fail otherwise.
    assert specifier != null;
    final String specifierText = nodeText(specifier);
    assert !specifierText.isEmpty() : type(specifier);
    final T parameter = getChildByType(declarationSpecifier, DECLARATION_SPECIFIER_PARAMETER);
    if (parameter == null) {
      return specifierText;
    }
    final T parameterIdentifier = getChildByType(parameter, IDENTIFIER);
    if (parameterIdentifier == null) {
      return specifierText;
    }
    final String parameterText = nodeText(parameterIdentifier);
    return specifierText + '(' + parameterText + ')';
  }

  private void processClassDeclaration(@NotNull T classNode) {
    final IElementType classType = type(classNode);
    // Extensions are named by their EXTENSION child, other kinds by an IDENTIFIER; when that child
    // is missing nothing is built.
    final T nameElement = getChildByType(classNode, classType != EXTENSION_DECLARATION ? IDENTIFIER : EXTENSION);
    if (nameElement != null) {
      // The symbol owns this map from construction on, so members added later by the inner
      // builder's callback appear in it.
      final MostlySingularMultiMap<String, SwiftMemberSymbol> swiftMembers = new MostlySingularMultiMap<>();
      final SwiftDeclarationKind kind;
      if (classType == CLASS_DECLARATION) {
        kind = SwiftDeclarationKind.classDeclaration;
      }
      else if (classType == PROTOCOL_DECLARATION) {
        kind = SwiftDeclarationKind.protocolDeclaration;
      }
      else if (classType == ENUM_DECLARATION) {
        kind = SwiftDeclarationKind.enumDeclaration;
      }
      else if (classType == STRUCT_DECLARATION) {
        kind = SwiftDeclarationKind.structDeclaration;
      }
      else {
        // Only the five handled node kinds are accepted; any other kind is an assertion error.
        if (classType != EXTENSION_DECLARATION) {
          throw new AssertionError("Unknown class kind: " + classType);
        }
        kind = SwiftDeclarationKind.extensionDeclaration;
      }
      final SymbolProps props = props(classNode, nameElement);
      final SwiftTypeSymbolImpl classSymbol;
      // At file level an extension goes through processExtension and the other kinds get non-local
      // symbols; inside a scope the local variants receive myScope.
      if (myScope == null) {
        classSymbol = classType == EXTENSION_DECLARATION
                      ? processExtension(classNode, swiftMembers, props)
                      : classType == PROTOCOL_DECLARATION
                        ? new SwiftProtocolSymbolImpl(props, swiftMembers)
                        : classType == CLASS_DECLARATION
                          ? new SwiftClassSymbolImpl(props, swiftMembers)
                          : classType == ENUM_DECLARATION
                            ? new SwiftEnumSymbolImpl(props, swiftMembers)
                            : new SwiftStructSymbolImpl(props, swiftMembers);
      }
      else {
        // extensions inside a local scope produce no symbol
        if (classType == EXTENSION_DECLARATION) {
          return;
        }
        classSymbol = classType == PROTOCOL_DECLARATION
                      ? new SwiftLocalProtocolSymbolImpl(props, swiftMembers, myScope)
                      : classType == CLASS_DECLARATION
                        ? new SwiftLocalClassSymbolImpl(props, swiftMembers, myScope)
                        : classType == ENUM_DECLARATION
                          ? new SwiftLocalEnumSymbolImpl(props, swiftMembers, myScope)
                          : new SwiftLocalStructSymbolImpl(props, swiftMembers, myScope);
      }
      // A builder whose processor accepts everything computes the generic parameters, which are
      // set on the symbol before members are processed.
      final SwiftGenericParametersInfo generics = newBuilder(classSymbol, classSymbol, false, CommonProcessors.alwaysTrue())
        .processGenericClause(classNode);
      classSymbol.setGenerics(generics);
      final List<SwiftMemberSymbol> memberList = ContainerUtil.newArrayList();
      // Each symbol the inner builder emits is handed, with swiftMembers and memberList, to the
      // lambda helper.
      final SwiftSymbolBuilder<T> innerBuilder = newBuilder(classSymbol, classSymbol, false,
                                                            (OCSymbol symbol) -> _lambda$processClassDeclaration$0(swiftMembers, memberList, symbol));
      innerBuilder.processClassMembers(classNode);
      // The generic clause is processed again by the inner builder, so symbols it yields go
      // through the member callback too.
      innerBuilder.processGenericClause(classNode);
      final List<SwiftClassType> superTypes = innerBuilder.getSuperTypes(classNode);
      classSymbol.setSuperClasses(superTypes);
      // The type symbol is emitted only after generics, members and supertypes are attached.
      builder.process(classSymbol);
      if (myContainingClass == null) {
        // A category name is computed only for extensions, from the configuration, the node's
        // offset and the text; other kinds pass null.
        final String categoryName = kind == SwiftDeclarationKind.extensionDeclaration
                                    ? getCategoryName(getConfiguration(), offset(classNode), text)
                                    : null;
        createOcSwiftBuilder().processClass(classSymbol, categoryName);
      }
    }
  }

  /**
   * Resolves the extended type, builds the extension symbol sharing the caller's member map, then
   * attaches requirements read by a separate accept-all builder whose second argument is null.
   */
  @NotNull
  private SwiftExtensionSymbolImpl processExtension(@NotNull T extension,
                                                    @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> swiftMembers,
                                                    @NotNull SymbolProps props) {
    assertType(extension, EXTENSION_DECLARATION);
    final SwiftType baseClassType = getExtensionBaseClassType(extension);
    final SwiftExtensionSymbolImpl extensionSymbol = new SwiftExtensionSymbolImpl(props, swiftMembers, baseClassType);
    final List<SwiftRequirementInfo> requirements = newBuilder(extensionSymbol, null, false, CommonProcessors.alwaysTrue())
      .processRequirements(extension);
    extensionSymbol.setRequirements(requirements);
    return extensionSymbol;
  }
}
