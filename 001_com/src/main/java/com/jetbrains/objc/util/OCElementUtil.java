/*
 * Static helpers over the Objective-C, C and C++ PSI and AST trees. They test node kinds
 * (declarations, keywords, visibility, retain and release messages), walk the tree while stepping
 * over whitespace, comments, empty names and macro output, and edit names, namespace qualifiers
 * and declaration specifiers. Much of the class rests on two macro primitives. A zero-length
 * element counts as macro substitution output, and getRangeInMacroCall maps such an element back
 * to the macro call or argument text it came from. getTextWithMacros, getRangeWithMacros,
 * areElementsEquivalent and the comment collectors build on that mapping. Significance filtering
 * is shared through SIGNIFICANT_ELEMENT_CONDITION and getElementFilter, which isElementEmpty,
 * isWhitespace, getElementsDiff and the equivalence check all use.
 */
package com.jetbrains.objc.util;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ForeignLeafType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.parser.OCElementTypes;
import com.jetbrains.cidr.lang.parser.OCMacroRange;
import com.jetbrains.cidr.lang.parser.OCPragmaOnceContentElementType;
import com.jetbrains.objc.parser.OCPunctuatorElementType;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.preprocessor.OCMacroForeignLeafElement;
import com.jetbrains.cidr.lang.psi.OCBlockExpression;
import com.jetbrains.cidr.lang.psi.OCCallable;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCConditionalExpression;
import com.jetbrains.cidr.lang.psi.OCConstructorInitializationList;
import com.jetbrains.cidr.lang.psi.OCCppNamespaceQualifier;
import com.jetbrains.cidr.lang.psi.OCDeclaration;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCDefineDirective;
import com.jetbrains.cidr.lang.psi.OCDirective;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.psi.OCFunctionPredefinition;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;
import com.jetbrains.cidr.lang.psi.OCMacroCall;
import com.jetbrains.cidr.lang.psi.OCMacroCallArgument;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.psi.OCMethodSelectorPart;
import com.jetbrains.cidr.lang.psi.OCNamespaceQualifiedNameOwner;
import com.jetbrains.cidr.lang.psi.OCNamespaceQualifierOwner;
import com.jetbrains.cidr.lang.psi.OCPragma;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression;
import com.jetbrains.cidr.lang.psi.OCTypeElement;
import com.jetbrains.cidr.lang.psi.impl.OCEmptyName;
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil;
import com.jetbrains.cidr.lang.resolve.OCResolveUtil;
import com.jetbrains.cidr.lang.resolve.references.OCResourceCompletionProvider;
import com.jetbrains.cidr.lang.resolve.references.OCResourceReference;
import com.jetbrains.cidr.lang.resolve.references.OCResourceReferenceContributor;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCMagicType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceManager;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;
import com.jetbrains.cidr.lang.util.OCElementFactory;
import com.jetbrains.cidr.lang.util.OCParenthesesUtils;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless: every member is static, and the only shared value is the
 * SIGNIFICANT_ELEMENT_CONDITION constant.
 */
public class OCElementUtil {

  @Contract("null -> null; !null -> !null")
  @Nullable
  public static IElementType getElementType(@Nullable ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  @Contract("null -> null; !null -> !null")
  @Nullable
  public static IElementType getElementType(@Nullable PsiElement element) {
    // Delegates to the ASTNode overload through the element's node.
    return element == null ? null : getElementType(element.getNode());
  }

  @Contract("null -> null")
  @Nullable
  public static IElementType getObjCKeywordElementType(@Nullable ASTNode node) {
    // Only an OBJC_KEYWORD composite qualifies, and its keyword is the single child from
    // KEYWORDS_WITH_DOGS; zero such children, or several, give null.
    if (node == null || getElementType(node) != OCElementTypes.OBJC_KEYWORD) return null;
    ASTNode[] children = node.getChildren(OCTokenTypes.KEYWORDS_WITH_DOGS);
    if (children.length != 1) return null;
    return children[0].getElementType();
  }

  @Nullable
  public static ASTNode findObjCKeyword(@NotNull ASTNode node, @NotNull IElementType type) {
    // Searches two levels only: the direct OBJC_KEYWORD children of node, then their direct
    // children. It returns the first token of the requested type in tree order, so deeper keywords
    // are not found.
    for (ASTNode child : node.getChildren(null)) {
      if (child.getElementType() != OCElementTypes.OBJC_KEYWORD) continue;
      for (ASTNode grandChild : child.getChildren(null)) {
        if (getElementType(grandChild) == type) return grandChild;
      }
    }
    return null;
  }

  @Contract("null, _ -> false")
  public static boolean isAlternativeCppPunctuator(@Nullable IElementType type, @Nullable CharSequence text) {
    // Needs both a punctuator element type and text that findByKeyword recognises; the text is
    // read only when the type test passes.
    return type instanceof OCPunctuatorElementType && OCPunctuatorElementType.findByKeyword(text.toString()) != null;
  }

  @Contract("null, _ -> false")
  public static boolean isOneOf(@Nullable ASTNode element, @NotNull PsiElement... candidates) {
    // Compares nodes by identity, not by text; null candidates are skipped, so an empty candidate
    // list returns false.
    if (element == null) return false;
    for (PsiElement candidate : candidates) {
      if (candidate != null && element == candidate.getNode()) return true;
    }
    return false;
  }

  @Contract("null -> false")
  public static boolean isMethodOrFunction(@Nullable ASTNode declaration) {
    if (declaration == null) return false;
    IElementType type = declaration.getElementType();
    // Only METHOD and FUNCTION_DEFINITION count; a FUNCTION_PREDEFINITION node is a different type
    // and returns false.
    return type == OCElementTypes.METHOD || type == OCElementTypes.FUNCTION_DEFINITION;
  }

  @Contract("null -> false")
  public static boolean isMethodOrFunctionBody(@Nullable ASTNode node) {
    if (node == null) return false;
    IElementType type = node.getElementType();
    // A block-statement node counts as a body only when its direct tree parent is a method or
    // function definition, so nested blocks inside a body return false.
    return OCElementTypes.BLOCK_STATEMENTS.contains(type) && isMethodOrFunction(node.getTreeParent());
  }

  @Contract("null -> false")
  public static boolean isVariableDeclaration(@Nullable ASTNode node) {
    if (node == null) return false;
    if (node.getElementType() != OCElementTypes.DECLARATION) return false;
    // takes care of `foo;`
    if (node.findChildByType(OCElementTypes.DECLARATOR) == null) return false;
    // takes care of `int foo();`
    if (isFunctionDeclaratorOrPredeclarator(node.findChildByType(OCElementTypes.DECLARATOR))) return false;
    // Reaching here means the first declarator has no parameter list, so `int x = 1;` counts.
    // findChildByType returns only the first DECLARATOR, so `int a, f();` is judged by `a`.
    return true;
  }

  @Contract("null -> false")
  public static boolean isFunctionPredeclaration(@Nullable ASTNode node) {
    if (node == null) return false;
    IElementType type = node.getElementType();
    // A FUNCTION_PREDEFINITION node always counts, while a plain DECLARATION counts only when its
    // first declarator has a parameter list, as in `int foo(void);`.
    if (type == OCElementTypes.FUNCTION_PREDEFINITION) return true;
    if (type != OCElementTypes.DECLARATION) return false;
    ASTNode declarator = node.findChildByType(OCElementTypes.DECLARATOR);
    return isFunctionPredeclarator(declarator);
  }

  @Contract("null -> false")
  public static boolean isFunctionPredeclarator(@Nullable ASTNode declarator) {
    if (!isFunctionDeclaratorOrPredeclarator(declarator)) return false;
    // Same test as isFunctionDeclaratorOrPredeclarator, but a declarator directly under a
    // FUNCTION_DEFINITION is the definition's own declarator and is excluded. The check above
    // already guarantees declarator is not null here.
    ASTNode parent = declarator.getTreeParent();
    return parent == null || parent.getElementType() != OCElementTypes.FUNCTION_DEFINITION;
  }

  @Contract("null -> false")
  public static boolean isFunctionDeclaratorOrPredeclarator(@Nullable ASTNode declarator) {
    if (declarator == null) return false;
    if (declarator.getElementType() != OCElementTypes.DECLARATOR) return false;
    // A declarator is treated as a function declarator exactly when it has a direct PARAMETER_LIST
    // child.
    return declarator.findChildByType(OCElementTypes.PARAMETER_LIST) != null;
  }

  @Contract("null -> false")
  public static boolean isRefToken(@Nullable IElementType type) {
    // Membership in TYPE_MODIFIERS decides.
    return OCTokenTypes.TYPE_MODIFIERS.contains(type);
  }

  @Contract("null -> false")
  public static IElementType getRefInDeclarator(@Nullable ASTNode declarator) {
    if (declarator == null) return null;
    if (declarator.getElementType() != OCElementTypes.DECLARATOR) return null;
    // Only the declarator's very first child is checked, so a modifier token that follows any
    // other child is not reported.
    IElementType type = getElementType(declarator.getFirstChildNode());
    return isRefToken(type) ? type : null;
  }

  @Contract("null -> false")
  public static boolean isStructTypeDeclaration(@Nullable ASTNode node) {
    if (node == null) return false;
    // Only structure-type nodes that contain a closing brace, and so carry a body, count: `struct
    // S { int x; }` matches, while a bare `struct S` does not.
    if (!OCElementTypes.STRUCTURE_TYPES.contains(node.getElementType())) return false;
    ASTNode compositeSpecifier = node;
    return compositeSpecifier.findChildByType(OCTokenTypes.RBRACE) != null;
  }

  @Contract("null -> null")
  @Nullable
  public static String getStringLiteral(@Nullable PsiElement element) {
    // Parentheses and casts are stripped first, so a parenthesised or cast NSString literal still
    // yields its unescaped text. Literals for which isNSStringLiteral is false return null.
    element = OCParenthesesUtils.diveIntoParenthesesAndCasts(element);
    if (element instanceof OCLiteralExpression && ((OCLiteralExpression)element).isNSStringLiteral()) {
      OCLiteralExpression literal = (OCLiteralExpression)element;
      return literal.getUnescapedLiteralText();
    }
    return null;
  }

  @Nullable
  public static OCElementTypes.SelfSuperToken getSelfSuperToken(String word, PsiElement context) {
    final OCElementTypes.SelfSuperToken token;
    // Only the exact words self and super map to a token; any other word returns null before any
    // tree lookup.
    if ("self".equals(word)) {
      token = OCElementTypes.SelfSuperToken.SELF;
    }
    else if ("super".equals(word)) {
      token = OCElementTypes.SelfSuperToken.SUPER;
    }
    else {
      return null;
    }
    // With no enclosing method context these words are ordinary identifiers, so null is returned.
    if (PsiTreeUtil.getContextOfType(context, OCMethod.class, true) == null) return null;
    // Inside a block, a local declaration of the same name that is not of a magic type hides the keyword.
    OCBlockExpression containingBlock = PsiTreeUtil.getParentOfType(context, OCBlockExpression.class);
    if (containingBlock != null) {
      CommonProcessors.FindFirstProcessor processor = new CommonProcessors.FindFirstProcessor();
      OCResolveUtil.processLocalSymbols(word, context, processor);
      OCSymbol symbol = (OCSymbol)processor.getFoundValue();
      // A found local symbol whose resolved type is magic keeps the keyword, while any other
      // symbol shadows it. Outside a block no local lookup is made and the token stands.
      if (symbol != null && !(symbol.getType().resolve(context.getContainingFile()) instanceof OCMagicType)) return null;
    }
    return token;
  }

  /**
   * Maps a literal token's text to a Java constant. A character literal becomes its int code, an
   * integer an Integer, a float a Float, the C++ true and false keywords a Boolean, and string and
   * AT tokens their text unchanged.
   */
  public static Object getConstValue(IElementType type, String text) {
    if (type == OCTokenTypes.CHARACTER_LITERAL) {
      // 'x'
      if (text.matches("'.'")) {
        return (int)text.charAt(1);
      }
      return null;
    }
    if (type == OCTokenTypes.STRING_LITERAL) {
      return text;
    }
    if (type == OCTokenTypes.AT) {
      return text;
    }
    if (type == OCTokenTypes.INTEGER_LITERAL) {
      try {
        // Integer.parseInt accepts only decimal digits with an optional sign, so `0x10`, `10u` or
        // a value outside int range give null.
        return Integer.parseInt(text);
      }
      catch (NumberFormatException ex) {
        return null;
      }
    }
    if (type == OCTokenTypes.FLOAT_LITERAL) {
      try {
        // A parse failure gives null instead of passing the exception on.
        return Float.parseFloat(text);
      }
      catch (NumberFormatException ex) {
        return null;
      }
    }
    if (type == OCTokenTypes.TRUE_CPP_KEYWORD) {
      return Boolean.TRUE;
    }
    if (type == OCTokenTypes.FALSE_CPP_KEYWORD) {
      return Boolean.FALSE;
    }
    // Any other token type, including null, has no constant value.
    return null;
  }

  @Nullable
  public static OCType getType(@Nullable PsiElement element) {
    // A type element resolves its declared type in the context of its own file, while an
    // expression returns its resolved type.
    if (element instanceof OCTypeElement) {
      return ((OCTypeElement)element).getType().resolve(element.getContainingFile());
    }
    if (element instanceof OCExpression) {
      return ((OCExpression)element).getResolvedType();
    }
    // A type code fragment must hold type elements and nothing else significant. Any other
    // significant child makes the result null, and with several type elements the last one wins.
    if (element != null && getElementType(element) == OCElementTypes.TYPE_CODE_FRAGMENT) {
      OCType result = null;
      for (PsiElement child : element.getChildren()) {
        if (child instanceof OCTypeElement) {
          result = getType(child);
        }
        else if (isElementSignificant(child)) {
          return null;
        }
      }
      return result;
    }
    return null;
  }

  @Nullable
  public static OCMacroCall getElementMacroCall(PsiElement element) {
    // Walks back across a run of adjacent macro calls, climbing to a parent's sibling when the
    // element is first in its parent, and returns the nearest call that has source text.
    // Zero-length calls are skipped, and the first sibling that is not a macro call ends the
    // search with null.
    PsiElement prevSibling = getPrevSiblingOrParentSibling(element);
    while (prevSibling instanceof OCMacroCall) {
      OCMacroCall macroCall = (OCMacroCall)prevSibling;
      prevSibling = prevSibling.getPrevSibling();
      if (macroCall.getTextLength() > 0) {
        return macroCall;
      }
    }
    return null;
  }

  @Nullable
  public static PsiElement getPrevSiblingOrParentSibling(@NotNull PsiElement element) {
    // Recurses up the parents until some ancestor has a previous sibling; reaching a file or a
    // root yields null, so the search never leaves the file.
    PsiElement prevSibling = element.getPrevSibling();
    if (prevSibling != null) return prevSibling;
    PsiElement parent = element.getParent();
    if (parent == null || parent instanceof PsiFile) return null;
    return getPrevSiblingOrParentSibling(parent);
  }

  @Nullable
  public static PsiElement getPrevLeaf(@Nullable PsiElement element) {
    // Each round steps to the preceding sibling, or an ancestor's sibling, and descends along last
    // children to its deepest node. A real leaf is returned, while a childless composite becomes
    // the new starting point so the walk keeps moving left.
    while (element != null) {
      PsiElement sibling = getPrevSiblingOrParentSibling(element);
      if (sibling == null) return null;
      PsiElement last = sibling;
      PsiElement child = sibling.getLastChild();
      while (child != null) {
        last = child;
        child = child.getLastChild();
      }
      if (last instanceof LeafPsiElement) return last;
      element = last;
    }

    return null;
  }

  @Nullable
  public static PsiElement getNextSiblingOrParentSibling(@NotNull PsiElement element) {
    PsiElement nextSibling = element.getNextSibling();
    if (nextSibling != null) return nextSibling;
    PsiElement parent = element.getParent();
    if (parent == null || parent instanceof PsiFile) return null;
    return getNextSiblingOrParentSibling(parent);
  }

  @Nullable
  public static PsiElement getNextNonWhitespaceSibling(PsiElement element) {
    // Skips the siblings that isWhitespace accepts, which covers comments and empty names as well
    // as whitespace. The element must not be null, and the search stays among siblings without
    // climbing to the parent.
    element = element.getNextSibling();
    while (element != null && isWhitespace(element)) {
      element = element.getNextSibling();
    }
    return element;
  }

  @Nullable
  public static PsiElement getPrevNonWhitespaceSibling(PsiElement element) {
    // Mirror of getNextNonWhitespaceSibling, walking left.
    element = element.getPrevSibling();
    while (element != null && isWhitespace(element)) {
      element = element.getPrevSibling();
    }
    return element;
  }

  @Nullable
  public static PsiElement getParentOfType(@Nullable PsiFile psiFile,
                                           @NotNull TextRange range,
                                           Class<? extends PsiElement>... classes) {
    if (psiFile == null) return null;
    // Starts at the leaf at the range start and climbs until an ancestor's range, widened over
    // macro calls by getRangeWithMacros, reaches the range end; then it returns the nearest
    // element of the given classes, the reached element included. For range [10,20), a leaf ending
    // at 12 is replaced by parents until one ends at 20 or later.
    PsiElement curr = psiFile.findElementAt(range.getStartOffset());
    while (curr != null && getRangeWithMacros(curr).getEndOffset() < range.getEndOffset()) {
      curr = curr.getParent();
    }
    return PsiTreeUtil.getNonStrictParentOfType(curr, classes);
  }

  public static boolean isPartOfMacroSubstitution(@NotNull PsiElement element) {
    // Zero-length text is the marker for macro substitution output; any element with empty text is
    // treated the same way.
    return element.getTextLength() == 0;
  }

  @Nullable
  public static PsiElement replaceWithIdentifier(@Nullable PsiElement element, String text, PsiElement context) {
    if (element == null) return null;

    IElementType elementType = getElementType(element);
    // Callers may pass only identifier tokens or C++ this tokens; the assertion fires only when
    // assertions are enabled.
    assert elementType == OCTokenTypes.IDENTIFIER || elementType == OCTokenTypes.THIS_CPP_KEYWORD;
    // When the text already matches, the same element comes back and the tree is not changed.
    if (text.equals(element.getText())) return element;

    // In C++ files the word this is created as the THIS keyword token; anything else becomes an
    // identifier created against context.
    PsiElement newElement = ((OCFile)element.getContainingFile()).isCpp() && text.equals("this")
                            ? OCElementFactory.create(OCTokenTypes.THIS_CPP_KEYWORD, context)
                            : OCElementFactory.createIdentifier(text, context);
    if (element instanceof OCMacroForeignLeafElement) {
      // also replace the source text in the macro argument the element comes from
      OCMacroRange macroRange = getRangeInMacroCall(element);
      if (macroRange != null && macroRange.mapsToArguments()) {
        macroRange.getFirstElement().replace(newElement);
      }
      // The foreign leaf inside the expansion is replaced by a foreign identifier derived from the
      // old leaf. The argument edit above must run first, while the old element still maps back to
      // its macro range.
      return element.replace(OCElementFactory.createMacroForeignIdentifier(text, (OCMacroForeignLeafElement)element));
    }
    return element.replace(newElement);
  }

  /**
   * Rewrites an owner's qualifier and name to match newName, with three cases: GLOBAL, a name with
   * a qualifier, and a name without one. Every path except GLOBAL ends by renaming the name
   * identifier.
   */
  public static void changeQualifiedName(OCNamespaceQualifierOwner namespaceQualifierOwner, OCQualifiedName newName) {
    // For GLOBAL the owner is cleared and the `::` token is removed from the parent's node, not
    // the owner's, and no rename follows.
    if (newName == OCQualifiedName.GLOBAL) {
      OCChangeUtil.clear(namespaceQualifierOwner);
      ASTNode declarationNode = namespaceQualifierOwner.getParent().getNode();
      ASTNode child = declarationNode.findChildByType(OCTokenTypes.COLON2X);
      if (child != null) {
        CodeEditUtil.removeChild(declarationNode, child);
      }
      return;
    }

    OCCppNamespaceQualifier namespaceQualifier = namespaceQualifierOwner.getNamespaceQualifier();
    ASTNode declarationNode = namespaceQualifierOwner.getNode();
    if (newName.getQualifier() != null) {
      String namespaceQualifierString = newName.getQualifier().toString();
      // An empty qualifier string produces no qualifier element, which leaves only `::` before the
      // name: `ns::foo` loses `ns` and becomes `::foo`, and a bare `foo` gains `::`.
      OCCppNamespaceQualifier newNamespaceQualifier =
        namespaceQualifierString.isEmpty() ? null : OCElementFactory.createNamespaceQualifier(namespaceQualifierString, namespaceQualifierOwner);
      if (namespaceQualifier != null) {
        if (newNamespaceQualifier != null) {
          OCChangeUtil.replaceHandlingMacros(namespaceQualifier, newNamespaceQualifier);
        }
        else {
          OCChangeUtil.delete(namespaceQualifier);
        }
      }
      else {
        // With no existing qualifier, the new qualifier and then a `::` token are both inserted
        // before the name identifier, giving `q::name`.
        PsiElement nameIdentifier = namespaceQualifierOwner instanceof OCNamespaceQualifiedNameOwner
                                    ? ((OCNamespaceQualifiedNameOwner)namespaceQualifierOwner).getNameIdentifier()
                                    : ((PsiNameIdentifierOwner)namespaceQualifierOwner).getNameIdentifier();
        if (newNamespaceQualifier != null) {
          namespaceQualifierOwner.addBefore(newNamespaceQualifier, nameIdentifier);
        }
        CodeEditUtil.addChild(declarationNode, OCElementFactory.createColon2x(namespaceQualifierOwner), nameIdentifier.getNode());
      }
    }
    else {
      // A name with no qualifier removes both the qualifier element and the owner's `::` token, so
      // `ns::foo` becomes `foo`.
      if (namespaceQualifier != null) {
        OCChangeUtil.delete(namespaceQualifier);
      }
      ASTNode child = declarationNode.findChildByType(OCTokenTypes.COLON2X);
      if (child != null) {
        CodeEditUtil.removeChild(declarationNode, child);
      }
    }
    // The final rename goes through replaceWithIdentifier, so a name that comes from a macro
    // argument is also edited in the argument.
    replaceWithIdentifier(namespaceQualifierOwner instanceof OCNamespaceQualifiedNameOwner
                          ? ((OCNamespaceQualifiedNameOwner)namespaceQualifierOwner).getNameIdentifier()
                          : ((PsiNameIdentifierOwner)namespaceQualifierOwner).getNameIdentifier(),
                          newName.getName(),
                          namespaceQualifierOwner);
  }

  /**
   * Pre-order depth-first walk: each child is appended before its own descendants, so the list
   * follows source order and includes whitespace and comments.
   */
  public static void fillChildrenRecursive(PsiElement parent, List<PsiElement> children) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      children.add(child);
      fillChildrenRecursive(child, children);
    }
  }

  /**
   * Reads the AST children, so whitespace and comment nodes are included; nodes without a PSI
   * element are dropped by mapNotNull.
   */
  public static List<PsiElement> getAllChildren(final PsiElement parent) {
    return ContainerUtil.mapNotNull(parent.getNode().getChildren(null), new Function<ASTNode, PsiElement>() {
      @Override
      public PsiElement fun(ASTNode node) {
        return node.getPsi();
      }
    });
  }

  @Nullable
  public static OCMacroRange getRangeInMacroCall(@Nullable PsiElement element) {
    if (element == null) return null;
    // Only two kinds of element are mapped. The first is a composite whose first text position has
    // no leaf, because all its content is zero-length macro output; the second is a foreign leaf.
    // Everything else returns null.
    if (element.getFirstChild() != null && element.findElementAt(0) == null || element instanceof OCMacroForeignLeafElement) {
      // Climbs to the outermost ancestor that is still zero-length, so the backward leaf search
      // starts outside the whole substituted subtree.
      PsiElement topMacroSubstitutionElement = element;
      PsiElement parent = topMacroSubstitutionElement.getParent();
      while (parent != null && isPartOfMacroSubstitution(parent)) {
        topMacroSubstitutionElement = parent;
        parent = parent.getParent();
      }

      // Steps back leaf by leaf, past foreign leaves and results that are not leaves, looking for
      // an enclosing macro call with text. The first real source leaf that has no such call ends
      // the search.
      PsiElement leaf = topMacroSubstitutionElement;
      do {
        leaf = PsiTreeUtil.prevLeaf(leaf);
        OCMacroCall macroCall = PsiTreeUtil.getContextOfType(leaf, OCMacroCall.class);
        if (macroCall != null && !macroCall.getTextRange().isEmpty()) {
          // The call found must contain the element's offset, or for a foreign leaf its parent's
          // offset, with both ends included; a call that ends before the element is unrelated and
          // gives null.
          int elementStart = element instanceof OCMacroForeignLeafElement ? element.getParent().getTextOffset() : element.getTextOffset();
          TextRange macroCallRange = macroCall.getTextRange();
          if (elementStart >= macroCallRange.getStartOffset() && elementStart <= macroCallRange.getEndOffset()) {
            return getRangeInMacroCall(element, macroCall);
          }
          else {
            return null;
          }
        }
      }
      while (leaf != null && (!(leaf instanceof LeafPsiElement) || leaf instanceof OCMacroForeignLeafElement));
    }
    return null;
  }

  /**
   * Decides whether element is the image of one macro argument or of the macro as a whole.
   */
  public static OCMacroRange getRangeInMacroCall(PsiElement element, OCMacroCall macroCall) {
    OCReferenceElement macroReferenceElement = macroCall.getMacroReferenceElement();
    String macroName = macroReferenceElement != null ? macroReferenceElement.getCanonicalText() : null;

    PsiElement firstLeaf = PsiTreeUtil.firstChild(element);
    PsiElement lastLeaf = PsiTreeUtil.lastChild(element);
    OCMacroForeignLeafElement first = firstLeaf instanceof OCMacroForeignLeafElement ? (OCMacroForeignLeafElement)firstLeaf : null;
    OCMacroForeignLeafElement last = lastLeaf instanceof OCMacroForeignLeafElement ? (OCMacroForeignLeafElement)lastLeaf : null;
    int firstArgumentIndex = first != null ? first.getMacroArgumentIndex() : -1;
    // The argument mapping needs three things: both edge leaves are foreign leaves of a macro with
    // the call's name, they come from the same argument index, and that index lies within the
    // call's argument list. With `M(a+b)`, an element made of `a`, `+` and `b`, all from argument
    // 0, maps to `a+b`.
    if (last != null
        && firstArgumentIndex != -1 && firstArgumentIndex < macroCall.getArguments().size()
        && first.getMacroName().equals(macroName)
        && last.getMacroName().equals(macroName)
        && firstArgumentIndex == last.getMacroArgumentIndex())
    {
      OCMacroCallArgument macroCallArgument = macroCall.getArguments().get(firstArgumentIndex);
      // When this call is itself substituted from another call's argument, the outer mapping is
      // returned so that edits land in real source text.
      OCMacroRange macroRange = getRangeInMacroCall(macroCall);
      // the macro call itself lies in an argument of another macro call
      if (macroRange != null && macroRange.getMacroCall() != macroCall && macroRange.mapsToArguments()) {
        return macroRange;
      }
      else {
        // The range runs from the argument leaf at the first foreign leaf's start offset to the
        // leaf covering the last foreign leaf's final character, hence the minus one on the end
        // offset.
        return new OCMacroRange(macroCall,
                                macroCallArgument.findElementAt(first.getRangeInMacroArgument().getStartOffset()),
                                macroCallArgument.findElementAt(last.getRangeInMacroArgument().getEndOffset() - 1));
      }
    } else {
      // Any mismatch, such as leaves from different arguments or from the macro body, yields a
      // range covering the whole call.
      return new OCMacroRange(macroCall);
    }
  }

  /**
   * Makes the declaration's specifiers match the prototype's in two passes, delete then copy. The
   * insertion point is computed after the deletions, so it never refers to a removed child.
   */
  public static void replaceDeclarationQualifiers(PsiElement declaration, PsiElement prototype) {
    // remove the declaration's own specifiers, `typedef` and `auto` included
    for (PsiElement child = declaration.getFirstChild(), next; child != null; child = next) {
      next = child.getNextSibling();
      IElementType type = child.getNode().getElementType();
      if (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(type) || type == OCTokenTypes.TYPEDEF_KEYWORD || type == OCTokenTypes.AUTO_KEYWORD) {
        OCChangeUtil.delete(child);
      }
    }

    // the first non-whitespace child is where the copied specifiers go
    PsiElement qualifierInsertionPoint = PsiTreeUtil.skipSiblingsForward(declaration.getFirstChild(), PsiWhiteSpace.class);

    // copy the specifiers of the prototype
    PsiElement child = prototype.getFirstChild();
    // nextChild is read before any edit, and the addBefore calls insert copies, so walking the
    // prototype is not disturbed.
    while (child != null) {
      PsiElement nextChild = child.getNextSibling();
      IElementType type = child.getNode().getElementType();
      // typedef always goes to the very front. The whitespace after it in the prototype is copied
      // after it, or a fresh space is added when there was none, so `typedef` stays apart from the
      // next word.
      if (type == OCTokenTypes.TYPEDEF_KEYWORD) {
        declaration.addBefore(child, declaration.getFirstChild());
        if (nextChild instanceof PsiWhiteSpace) {
          OCChangeUtil.addHandlingMacros(declaration, nextChild, declaration.getFirstChild().getNextSibling());
        }
        else if (qualifierInsertionPoint != null) {
          OCChangeUtil.addHandlingMacros(declaration, OCElementFactory.spaceFromText(prototype), qualifierInsertionPoint);
        }
      }
      else if (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(type)
               || type == OCTokenTypes.AUTO_KEYWORD) {
        // Before each specifier other than typedef is placed, the declaration gets a trailing
        // space if its last child is not whitespace.
        if (!(declaration.getNode().getLastChildNode().getPsi() instanceof PsiWhiteSpace)) {
          OCChangeUtil.addHandlingMacros(declaration, OCElementFactory.spaceFromText(prototype), null);
        }
        // Other specifiers go before the insertion point, each followed by the prototype's
        // whitespace or a fresh space. The copies keep the prototype's order ahead of the
        // declaration's first original child that is not whitespace.
        declaration.addBefore(child, qualifierInsertionPoint);
        if (nextChild instanceof PsiWhiteSpace) {
          OCChangeUtil.addHandlingMacros(declaration, nextChild, qualifierInsertionPoint);
        }
        else if (qualifierInsertionPoint != null) {
          OCChangeUtil.addHandlingMacros(declaration, OCElementFactory.spaceFromText(prototype), qualifierInsertionPoint);
        }
      }
      child = nextChild;
    }
  }

  /**
   * Collects the prototype's leading run of whitespace and comment children and inserts a copy of
   * the whole run before the element's first child. The element's own leading comments are kept,
   * and nothing happens when the prototype starts with code.
   */
  public static void replaceComments(PsiElement element, PsiElement prototype) {
    PsiElement firstChild = prototype.getFirstChild();
    PsiElement lastComment = null;
    for (PsiElement curr = firstChild;
         curr != null && OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(getElementType(curr));
         curr = curr.getNextSibling()) {
      lastComment = curr;
    }
    if (lastComment != null) {
      element.addRangeBefore(firstChild, lastComment, element.getFirstChild());
    }
  }

  /**
   * Copies the return type and parameter list from the prototype into the function, then its
   * specifiers at both the declaration and the type-element level. Last comes a constructor
   * initializer list, when both are definitions and the prototype has one.
   */
  public static void restoreFunction(OCFunctionPredefinition prototype, OCFunctionPredefinition function) {
    OCChangeUtil.replaceHandlingMacros(function.getTypeElement(), prototype.getTypeElement());
    OCChangeUtil.replaceHandlingMacros(function.getParameterList(), prototype.getParameterList());

    replaceDeclarationQualifiers(function, prototype);
    // Runs after the type element replacement above, so it works on the function's new type
    // element.
    replaceDeclarationQualifiers(function.getTypeElement(), prototype.getTypeElement());

    if (prototype instanceof OCFunctionDefinition) {
      OCConstructorInitializationList initializationList = ((OCFunctionDefinition)prototype).getConstructorInitializationList();
      if (initializationList != null && function instanceof OCFunctionDefinition) {
        ((OCFunctionDefinition)function).setConstructorInitializationList(initializationList);
      }
    }
  }

  @Nullable
  public static VirtualFile getFilePath(@Nullable PsiFile psiFile) {
    // Uses the original file, so a copy of a file maps back to its file on disk; null input, or an
    // original with no virtual file, gives null.
    return psiFile != null ? psiFile.getOriginalFile().getVirtualFile() : null;
  }

  public static boolean startsWithWord(String fullSelector, String word) {
    // A prefix counts as a word only when it ends at a word boundary: `alloc`, `alloc:` and
    // `allocWithZone:` match the word `alloc`, but `allocator` does not, because a lowercase
    // letter continues the word.
    if (!fullSelector.startsWith(word)) return false;
    return fullSelector.length() == word.length() || !Character.isLetterOrDigit(fullSelector.charAt(word.length())) ||
           Character.isUpperCase(fullSelector.charAt(word.length()));
  }

  public static boolean endsWithIgnoringFirstLetterCase(String fullSelector, String word) {
    // The first letter of word is compared without case and the rest exactly, so `initWithName`
    // ends with `name`. An empty word always matches, and a word longer than the selector never
    // does.
    if (word.isEmpty()) return true;
    if (fullSelector.length() < word.length()) return false;
    return Character.toLowerCase(word.charAt(0)) == Character.toLowerCase(fullSelector.charAt(fullSelector.length() - word.length())) &&
           fullSelector.endsWith(word.substring(1));
  }

  /**
   * True for a method whose selector follows the retain naming rule, or for any callable whose
   * symbol carries ns_returns_retained; null gives false.
   */
  public static boolean isRetainMethod(OCCallable callable) {
    if (callable instanceof OCMethod && isRetainSelector(((OCMethod)callable).getSelector())) return true;
    final OCSymbol symbol = callable != null ? callable.getSymbol() : null;
    return symbol != null && symbol.hasAttribute("ns_returns_retained");
  }

  public static boolean isRetainSelector(String fullSelector) {
    // Cocoa ownership naming: exactly `retain`, selectors starting with the word alloc, new or
    // copy, as in `newObject` or `copyWithZone:`, or selectors ending in `Copy`, as in
    // `mutableCopy`. `newsletter` fails the word test.
    return fullSelector.equals("retain")
           || startsWithWord(fullSelector, "alloc")
           || startsWithWord(fullSelector, "new")
           || startsWithWord(fullSelector, "copy")
           || fullSelector.endsWith("Copy");
  }

  public static boolean isReleaseSelector(String fullSelector) {
    // Any selector ending in `release` counts, so `autorelease` does too, plus exactly `drain`.
    return fullSelector.endsWith("release")
           || fullSelector.equals("drain");
  }

  public static boolean isRetainCall(@Nullable PsiElement element, boolean followReceivers) {
    element = OCParenthesesUtils.diveIntoParenthesesAndCasts(element);
    // A conditional expression is a retain call when either branch is one.
    if (element instanceof OCConditionalExpression) {
      OCConditionalExpression condExp = (OCConditionalExpression)element;
      return isRetainCall(condExp.getPositiveExpression(true), followReceivers) || isRetainCall(condExp.getNegativeExpression(), followReceivers);
    }
    if (!(element instanceof OCSendMessageExpression)) return false;
    OCSendMessageExpression call = (OCSendMessageExpression)element;
    if (isRetainSelector(call.getMessageSelector())) return true;
    OCMethodSymbol knownResponder = call.getProbableResponders().getKnownResponder();
    if (knownResponder != null && knownResponder.hasAttribute("ns_returns_retained")) return true;
    // With followReceivers the receiver chain is checked too, so `[[Foo alloc] init]` counts
    // through its receiver. The walk stops at release messages, so `[[x copy] autorelease]` does
    // not count.
    return followReceivers && !isReleaseCall(element) && isRetainCall(call.getReceiverExpression(), followReceivers);
  }

  public static boolean isReleaseCall(@Nullable PsiElement element) {
    element = OCParenthesesUtils.diveIntoParenthesesAndCasts(element);
    if (element instanceof OCConditionalExpression) {
      OCConditionalExpression condExp = (OCConditionalExpression)element;
      return isReleaseCall(condExp.getPositiveExpression(true)) || isReleaseCall(condExp.getNegativeExpression());
    }
    // Same unwrapping as isRetainCall, but only the outer message's selector decides, and
    // receivers are never followed.
    if (!(element instanceof OCSendMessageExpression)) return false;
    OCSendMessageExpression call = (OCSendMessageExpression)element;
    return isReleaseSelector(call.getMessageSelector());
  }

  /**
   * An element is significant when it passes SIGNIFICANT_ELEMENT_CONDITION and is not a directive.
   * A macro call is significant only when macroCallIsSignificant is true.
   */
  private static Condition<PsiElement> getElementFilter(final boolean macroCallIsSignificant) {
    return new Condition<PsiElement>() {
      @Override
      public boolean value(PsiElement element) {
        return !(element instanceof OCDefineDirective) && !(element instanceof OCDirective)
               && (macroCallIsSignificant || !(element instanceof OCMacroCall))
               && SIGNIFICANT_ELEMENT_CONDITION.value(element);
      }
    };
  }

  public static boolean isElementSignificant(PsiElement element) {
    // Macro calls are ignored here, so an element holding only macro calls, directives, comments
    // and whitespace is not significant.
    return getElementFilter(false).value(element);
  }

  public static boolean isElementEmpty(@NotNull PsiElement element) {
    // A leaf is empty when it is insignificant or zero-length. A composite is checked one level
    // deep only: it is empty when none of its direct children is significant, with directives and
    // macro calls counted as insignificant.
    if (element instanceof LeafPsiElement) {
      return !isElementSignificant(element) || element.getTextLength() == 0;
    }
    for (PsiElement e : getAllChildren(element)) {
      if (e == null) continue;
      if (isElementSignificant(e)) return false;
    }
    return true;
  }

  /**
   * Checks if the element consists only of whitespaces, comments and empty names.
   */
  public static boolean isWhitespace(@NotNull PsiElement element) {
    // Stricter than isElementEmpty: only whitespace, comments and empty names are ignored, so a
    // directive or macro call child makes this false. Like isElementEmpty, it checks only direct
    // children.
    if (element instanceof LeafPsiElement) {
      return !SIGNIFICANT_ELEMENT_CONDITION.value(element);
    }
    for (PsiElement e : getAllChildren(element)) {
      if (e == null) continue;
      if (SIGNIFICANT_ELEMENT_CONDITION.value(e)) return false;
    }
    return true;
  }

  public static boolean areElementsEquivalent(@NotNull final PsiElement e1,
                                              @NotNull final PsiElement e2,
                                              final boolean macrosLess) {
    // When macros matter and e1 comes from a macro substitution, e2 must too, and the macro calls
    // they map to must have the same text. If neither maps to a call, getTextWithMacros gives two
    // empty strings and the check passes.
    if (!macrosLess && isPartOfMacroSubstitution(e1)) {
      if (!isPartOfMacroSubstitution(e2)) return false;
      // check if corresponding macro calls are equivalent
      OCMacroRange r1 = getRangeInMacroCall(e1);
      OCMacroRange r2 = getRangeInMacroCall(e2);
      OCMacroCall macroCall1 = r1 != null ? r1.getMacroCall() : null;
      OCMacroCall macroCall2 = r2 != null ? r2.getMacroCall() : null;
      if ((macroCall1 == null) ^ (macroCall2 == null)) return false;
      if (!getTextWithMacros(macroCall1).equals(getTextWithMacros(macroCall2))) return false;
    }

    // same empty elements match
    if (e1 instanceof OCElement && ((OCElement)e1).isEmpty() &&
        e2 instanceof OCElement && ((OCElement)e2).isEmpty()) return true;

    // do not match an empty element and a non-empty element
    if ((e1.getTextLength() == 0) != (e2.getTextLength() == 0)) return false;

    // Leaves are compared by their text. The filter skips whitespace, comments, empty names and
    // directives, and it also skips macro calls in macrosLess mode.
    return PsiEquivalenceUtil.areElementsEquivalent(e1, e2, null, new Comparator<PsiElement>() {
      @Override
      public int compare(PsiElement o1, PsiElement o2) {
        return Comparing.compare(o1.getText(), o2.getText());
      }
    }, getElementFilter(!macrosLess), false);
  }

  @Nullable
  public static Pair<PsiElement, PsiElement> getElementsDiff(@NotNull PsiElement element1, @NotNull PsiElement element2) {
    if (element1 == element2) return null;
    final ASTNode n1 = element1.getNode();
    final ASTNode n2 = element2.getNode();
    Pair<PsiElement, PsiElement> diff = Pair.create(element1, element2);
    // Different node types are a difference at this level, with no descent.
    if (n1.getElementType() != n2.getElementType()) return diff;
    // Macro-substituted elements are not descended into; they are compared as whole units through
    // areElementsEquivalent.
    if (isPartOfMacroSubstitution(element1) || isPartOfMacroSubstitution(element2)) {
      return areElementsEquivalent(element1, element2, false) ? null : diff;
    }
    final List<PsiElement> l1 = ContainerUtil.filter(getAllChildren(element1), getElementFilter(false));
    final List<PsiElement> l2 = ContainerUtil.filter(getAllChildren(element2), getElementFilter(false));
    // Different counts of significant children mean the children cannot be lined up one to one, so
    // the pair itself is the difference.
    if (l1.size() != l2.size()) return diff;
    Pair<PsiElement, PsiElement> result = null;
    // `f(a, b)` against `f(a, c)` has one differing child pair, so the result narrows to `b` and
    // `c`. If two positions differ, the whole pair is returned, because no single spot explains
    // the change.
    for (int i = 0; i < l1.size(); ++i) {
      Pair<PsiElement, PsiElement> subDiff = getElementsDiff(l1.get(i), l2.get(i));
      if (subDiff != null) {
        if (result != null) return diff;
        result = subDiff;
      }
    }
    // Leaves and composites with no significant children have nothing to recurse into, so their
    // text decides.
    if (l1.size() == 0 && !element1.textMatches(element2)) return diff;
    return result;
  }

  /**
   * Base significance test shared by the filters: an element counts unless it is an OCEmptyName or
   * its type is whitespace or a comment.
   */
  static final Condition<PsiElement> SIGNIFICANT_ELEMENT_CONDITION = new Condition<PsiElement>() {
    @Override
    public boolean value(PsiElement e) {
      return !(e instanceof OCEmptyName) && !OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(getElementType(e));
    }
  };

  @Nullable
  public static PsiElement getPreviousNonEmptyElement(PsiElement element) {
    // Starts with element itself and walks previous AST siblings while isElementEmpty holds. It
    // returns null when all earlier siblings are empty too, and it never climbs to the parent.
    ASTNode n = element.getNode();
    PsiElement e = n.getPsi();
    while (e != null && isElementEmpty(e)) e = (n = (n != null ? n.getTreePrev() : null)) == null ? null : n.getPsi();
    return e;
  }

  @Nullable
  public static PsiElement getNextNonEmptyElement(PsiElement element) {
    // Mirror of getPreviousNonEmptyElement, going forward.
    ASTNode n = element.getNode();
    PsiElement e = n.getPsi();
    while (e != null && isElementEmpty(e)) e = (n = (n != null ? n.getTreeNext() : null)) == null ? null : n.getPsi();
    return e;
  }

  @Nullable
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getAdjacentParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    // Climbs from element up to the file. At each level it accepts the element itself, or its
    // previous sibling when that sibling ends exactly where the original element starts. So a
    // declaration ending at offset 40 is found for an element starting at 40, even though it is
    // not an ancestor.
    if (element == null) return null;
    final int offset = element.getTextRange().getStartOffset();
    do {
      if (aClass.isInstance(element)) return (T)element;

      PsiElement prevSibling = element.getPrevSibling();
      if (prevSibling != null && aClass.isInstance(prevSibling) && prevSibling.getTextRange().getEndOffset() == offset) return (T)prevSibling;

      if (element instanceof PsiFile) {
        return null;
      }
    }
    while ((element = element.getParent()) != null);

    return null;
  }

  @Nullable
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getAdjacentParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    // Tries the ancestors of element first. When none matches, it retries from the leaf just
    // before element, which finds a construct that ends right where element begins.
    if (element == null) return null;
    final T parent = PsiTreeUtil.getNonStrictParentOfType(element, classes);
    if (parent != null) return parent;
    return PsiTreeUtil.getNonStrictParentOfType(PsiTreeUtil.prevLeaf(element), classes);
  }

  public static TextRange getTrimmedRange(PsiElement element) {
    // Trims the element's range against its file's text.
    return getTrimmedRange(element.getTextRange(), element.getContainingFile());
  }

  public static TextRange getTrimmedRange(TextRange range, PsiFile file) {
    // Characters up to and including space, such as tabs and newlines, are stripped from both
    // ends. For file text `  ab ` at range [10,15), left becomes 2 and size 3, giving [12,14). An
    // all-blank range collapses to an empty range at its end offset.
    String text = file.getText().substring(range.getStartOffset(), range.getEndOffset());
    if (text.length() == 0) return range;
    if (text.length() != range.getLength()) return range;
    int left = 0, size = text.length() - 1;
    while (left <= size && text.charAt(left) <= ' ') ++left;
    while (left <= size && text.charAt(size) <= ' ') --size;
    return new TextRange(range.getStartOffset() + left, range.getEndOffset() + size - text.length() + 1);
  }

  public static TextRange getRangeInParent(ASTNode node) {
    return getRangeInParent(node.getPsi());
  }

  public static TextRange getRangeInParent(PsiElement element) {
    // Shifts by the parent's text offset, which for some elements differs from their start offset.
    // An empty range is returned unshifted, in absolute coordinates.
    final TextRange textRange = element.getTextRange();
    final int parentOffset = element.getParent().getTextOffset();
    return textRange.isEmpty() ? textRange : textRange.shiftRight(-parentOffset);
  }

  private static boolean isMacroExpansionWithin(@Nullable PsiElement macroCall, PsiElement within) {
    // True only for a macro call whose first expansion leaf lies inside within, or is within
    // itself.
    if (!(macroCall instanceof OCMacroCall)) return false;
    PsiElement firstExpansionLeaf = ((OCMacroCall)macroCall).getFirstExpansionLeaf();
    return firstExpansionLeaf != null && PsiTreeUtil.isAncestor(within, firstExpansionLeaf, false);
  }

  @NotNull
  public static String getTextWithMacros(@Nullable PsiElement element) {
    // A null element has no text, so the empty string is returned.
    if (element == null) return "";
    OCMacroRange macroRange = getRangeInMacroCall(element);
    // Outside a macro mapping, the result is the element's own text, with the text of any
    // preceding macro calls whose expansion starts inside the element put in front.
    if (macroRange == null) {
      PsiElement prevSibling = getPrevSiblingOrParentSibling(element);
      if (isMacroExpansionWithin(prevSibling, element)) {
        // prepend the text of preceding macro calls that expand into the element
        StringBuilder text = new StringBuilder(element.getText());
        // Walks back over consecutive such calls, nearest first, inserting each at the front so
        // the text keeps source order.
        while (isMacroExpansionWithin(prevSibling, element) && prevSibling != null) {
          text.insert(0, prevSibling.getText());
          prevSibling = getPrevSiblingOrParentSibling(prevSibling);
        }

        return text.toString();
      }
      return element.getText();
    }
    // For an element mapped into a macro call, the result is either the whole call text or the
    // argument's slice of it. With the call at offset 100 and the argument at [105,108), the
    // substring [5,8) is returned.
    TextRange argumentRange = macroRange.getArgumentRange();
    String macroCallText = macroRange.getMacroCall().getTextWithMacros();
    if (argumentRange == null) {
      return macroCallText;
    }
    TextRange substitutedArgRange = argumentRange.shiftRight(-macroRange.getMacroCall().getTextRange().getStartOffset());
    return macroCallText.substring(substitutedArgRange.getStartOffset(), substitutedArgRange.getEndOffset());
  }

  public static String getTextFromLeaves(@NotNull PsiElement element) {
    // Concatenates leaf texts from the element's first leaf to its last in tree order, stopping
    // after the last leaf or when leaves run out; a leaf element gives just its own text.
    PsiElement first = PsiTreeUtil.firstChild(element);
    PsiElement last = PsiTreeUtil.lastChild(element);
    PsiElement leaf = first;
    StringBuilder result = new StringBuilder();
    do {
      first = leaf;
      leaf = PsiTreeUtil.nextLeaf(leaf);
      result.append(first.getText());
    }
    while (first != last && leaf != null);
    return result.toString();
  }

  @NotNull
  public static TextRange getRangeWithMacros(PsiElement element) {
    // For an element that is not macro output, the range is widened left to the preceding macro
    // call that getElementMacroCall finds, as long as that call starts no later than the element
    // ends.
    OCMacroRange macroRange = getRangeInMacroCall(element);
    if (macroRange == null) {
      OCMacroCall macroCall = getElementMacroCall(element);
      TextRange elementRange = element.getTextRange();
      if (macroCall != null && macroCall.getTextOffset() <= elementRange.getEndOffset()) {
        return new TextRange(macroCall.getTextOffset(), elementRange.getEndOffset());
      }
      return elementRange;
    }
    // For macro output, the result is the argument range when the element maps to one argument,
    // otherwise the whole call's range with macros.
    TextRange macroRangeCallRange = macroRange.getMacroCall().getRangeWithMacros();
    TextRange range = macroRange.getArgumentRange();
    return range != null ? range : macroRangeCallRange;
  }

  public static boolean isEqualWithMacros(@Nullable PsiElement e1, @Nullable PsiElement e2) {
    // Elements of different classes are never equal, and the same instance always is.
    if (e1 == null || e2 == null || !Comparing.equal(e1.getClass(), e2.getClass())) return false;
    if (Comparing.equal(e1, e2)) return true;
    // Otherwise one side must map into a macro argument, and that argument text's source range
    // must equal the other element's range. This pairs an expanded copy with the argument text it
    // came from.
    OCMacroRange range1 = getRangeInMacroCall(e1);
    if (range1 != null && range1.mapsToArguments()) return range1.getTextRange().equals(e2.getTextRange());
    OCMacroRange range2 = getRangeInMacroCall(e2);
    if (range2 != null && range2.mapsToArguments()) return range2.getTextRange().equals(e1.getTextRange());
    return false;
  }

  public static TextRange getTextRangeWithoutComments(PsiElement declaration) {
    // Only leading comments are trimmed, and only when the very first child is a comment. The
    // start then moves past all following comments and whitespace, and a declaration made only of
    // comments keeps its full range.
    PsiElement child = declaration.getFirstChild();
    if (!(child instanceof PsiComment)) return declaration.getTextRange();
    while (child instanceof PsiComment || child instanceof PsiWhiteSpace) child = child.getNextSibling();
    return child != null
           ? new TextRange(child.getTextRange().getStartOffset(), declaration.getTextRange().getEndOffset())
           : declaration.getTextRange();
  }

  public static boolean isVisibilityKeyword(@Nullable ASTNode reference) {
    // True for either an Objective-C visibility keyword or a C++ one.
    return isOCVisibilityKeyword(reference) || isCPPVisibilityKeyword(reference);
  }

  @Contract("null->false")
  public static boolean isOCVisibilityKeyword(@Nullable ASTNode reference) {
    if (reference == null) return false;
    IElementType elementType = reference.getElementType();
    // An OBJC_KEYWORD counts when its keyword is an ivar visibility keyword or a protocol method
    // keyword. An OBJC_ERROR_KEYWORD counts only when it sits directly inside an instance variable
    // list.
    if (elementType == OCElementTypes.OBJC_KEYWORD) {
      IElementType keywordType = getObjCKeywordElementType(reference);
      return OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(keywordType) || OCTokenTypes.PROTOCOL_METHODS_KEYWORDS.contains(keywordType);
    }
    if (elementType == OCElementTypes.OBJC_ERROR_KEYWORD) {
      return getElementType(reference.getTreeParent()) == OCElementTypes.INSTANCE_VARIABLES_LIST;
    }
    return false;
  }

  public static boolean isCPPVisibilityKeyword(@Nullable ASTNode reference) {
    // The C++ check is a plain token type lookup.
    return reference != null && OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(reference.getElementType());
  }

  @Nullable
  public static String getTypeTextWithModifiers(@NotNull OCDeclaration declaration) {
    // Only a declaration with exactly one declarator has a single type text, so `int a, *b;` gives
    // null.
    final List<OCDeclarator> declarators = declaration.getDeclarators();
    return declarators.size() == 1 ? getTypeTextWithModifiers(declarators.get(0)) : null;
  }

  @Nullable
  public static String getTypeTextWithModifiers(OCDeclarator declarator) {
    // The declarator's parent is taken to be its declaration. Type text plus declarator modifiers
    // is produced for function predefinitions, or for declarators that OCCodeInsightUtil judges
    // simple. Any other shape, or a missing type element, gives null.
    final OCDeclaration declaration = (OCDeclaration)declarator.getParent();
    final OCTypeElement typeElement = declaration.getTypeElement();
    if (typeElement != null && (declaration instanceof OCFunctionPredefinition || 
                                OCCodeInsightUtil.isSimpleDeclaration(declarator.getTextWithMacros(), declarator.getName()))) {
      return typeElement.getTextWithMacros() + declarator.getModifiersText();
    }
    return null;
  }

  @Nullable
  public static String getTypeTextWithModifiers(OCDeclaratorSymbol symbol) {
    // The located definition decides the source: a declarator reuses the declarator form, a method
    // selector part gives its parameter type text, and anything else gives null.
    PsiElement identifier = symbol.locateDefinition();
    if (identifier instanceof OCDeclarator) {
      return OCElementUtil.getTypeTextWithModifiers((OCDeclarator)identifier);
    }
    else if (identifier instanceof OCMethodSelectorPart) {
      OCTypeElement typeElement = ((OCMethodSelectorPart)identifier).getTypeElement();
      return typeElement != null ? typeElement.getTextWithMacros() : null;
    }

    return null;
  }

  @Nullable
  public static String getReturnTypeTextWithModifiers(OCFunctionSymbol symbol) {
    // Null when the function's definition cannot be located.
    OCFunctionPredefinition declaration = symbol.locateFunctionDefinition();
    return declaration != null ? getTypeTextWithModifiers(declaration) : null;
  }

  @Nullable
  public static String getReturnTypeText(OCMethodSymbol symbol) {
    // Only a located OCMethod with a return type element yields text, and that text keeps its
    // macro calls.
    PsiElement definition = symbol.locateDefinition();
    OCTypeElement returnTypeElement = definition instanceof OCMethod ? ((OCMethod)definition).getReturnTypeElement() : null;
    return returnTypeElement != null ? returnTypeElement.getTextWithMacros() : null;
  }

  @Nullable
  public static OCPragma getPragmaAt(@Nullable PsiElement data) {
    if (data == null) return null;
    IElementType elementType = data.getNode().getElementType();
    PsiElement parent;
    if (elementType == OCTokenTypes.PRAGMA_DIRECTIVE || elementType == OCTokenTypes.BLOCK_COMMENT || elementType instanceof OCPragmaOnceContentElementType) {
      parent = data.getParent();
    }
    else {
      parent = data;
    }
    if (parent instanceof OCPragma) {
      return (OCPragma)parent;
    }

    return null;
  }

  @NotNull
  public static String getLeadingCommentsAndWhitespaces(@NotNull PsiElement element, boolean spacesAndBlanksOnly) {
    // Walks leaves backward from element while they are empty, that is whitespace, comments,
    // directives or zero-length macro output. Each piece is put in front, so the result reads in
    // source order.
    String text = "";

    // The element's own macro call bounds the walk, so an element inside a substitution does not
    // take in text from its own call.
    OCMacroRange range = getRangeInMacroCall(element);
    OCMacroCall macroCall = range != null ? range.getMacroCall() : null;
    PsiElement curElement = PsiTreeUtil.prevLeaf(element);
    while (curElement != null && isElementEmpty(curElement)) {
      if (isPartOfMacroSubstitution(curElement)) {
        OCMacroRange curRange = getRangeInMacroCall(curElement);
        if (curRange != null && curRange.getMacroCall() == macroCall) {
          // the element is in same macro call => we've got entire macro substitution text
          break;
        }
      }

      // When spacesAndBlanksOnly is true, whitespace tokens are skipped and only the other empty
      // leaves are collected; when it is false, everything is collected.
      if (!spacesAndBlanksOnly || !OCTokenTypes.WHITESPACES.contains(getElementType(curElement))) {
        text = getTextWithMacros(curElement) + text;
      }
      curElement = PsiTreeUtil.prevLeaf(curElement);
    }

    return text;
  }

  @NotNull
  public static String getTrailingCommentsAndWhitespaces(@NotNull PsiElement element, boolean spacesAndBlanksOnly) {
    // Forward counterpart of getLeadingCommentsAndWhitespaces: it appends instead of prepending,
    // and stops the same way at the element's own macro call.
    StringBuilder buffer = new StringBuilder();

    OCMacroRange range = getRangeInMacroCall(element);
    OCMacroCall macroCall = range != null ? range.getMacroCall() : null;

    PsiElement curElement = PsiTreeUtil.nextLeaf(element);
    while (curElement != null && isElementEmpty(curElement)) {
      if (isPartOfMacroSubstitution(curElement)) {
        OCMacroRange curRange = getRangeInMacroCall(curElement);
        if (curRange != null && curRange.getMacroCall() == macroCall) {
          // the element is in same macro call => we've got entire macro substitution text
          break;
        }
      }

      if (!spacesAndBlanksOnly || !OCTokenTypes.WHITESPACES.contains(getElementType(curElement))) {
        buffer.append(getTextWithMacros(curElement));
      }
      curElement = PsiTreeUtil.nextLeaf(curElement);
    }

    return buffer.toString();
  }

  @Nullable
  public static PsiReference findReferenceInMacro(@Nullable final PsiElement data) {
    // Only string literal tokens inside a macro call argument are considered, and the argument's
    // parent must be the call itself.
    IElementType dataType = getElementType(data);
    if (data == null || dataType != OCTokenTypes.STRING_LITERAL) return null;
    OCMacroCallArgument argument = PsiTreeUtil.getParentOfType(data, OCMacroCallArgument.class);
    if (argument == null) return null;
    final PsiElement macroCall = argument.getParent();
    if (macroCall instanceof OCMacroCall) {
      final Ref<PsiReference> result = Ref.create(null);
      // Each registered resource provider is asked in turn. Returning false stops the iteration at
      // the first provider that yields a reference, so later providers are not asked.
      OCResourceReferenceContributor.processReferenceProviders(new Processor<OCResourceCompletionProvider>() {
        @Override
        public boolean process(OCResourceCompletionProvider provider) {
          OCResourceReference reference = provider.getReferenceByCall(macroCall, data);
          if (reference != null) {
            result.set(reference);
            return false;
          }
          return true;
        }
      });
      if (!result.isNull()) return result.get();
    }
    return null;
  }

  /**
   * Returns the scope where the element can be used: a local scope for elements inside callables,
   * otherwise the project scope for project files and the whole scope for the rest.
   */
  @NotNull
  public static SearchScope getUseScope(@NotNull PsiElement element) {
    // Define directives always get a file-based scope. Other elements inside a callable get a
    // local scope, unless the callable is their direct context and they are not method selector
    // parts; those fall through to the file-based scope.
    if (!(element instanceof OCDefineDirective)) {
      final PsiElement parent = PsiTreeUtil.getContextOfType(element, OCCallable.class);
      if (parent != null && (parent != element.getContext() || element instanceof OCMethodSelectorPart)) {
        // local element inside a callable
        Pair<List<PsiElement>, String> scopeAndKind = OCCodeInsightUtil.getScopeAndKind(element);
        if (!scopeAndKind.getFirst().isEmpty()) {
          LocalSearchScope result = new LocalSearchScope(
            scopeAndKind.getFirst().toArray(new PsiElement[scopeAndKind.getFirst().size()]));
          return result;
        }
        else {
          LocalSearchScope result = new LocalSearchScope(parent);
          return result;
        }
      }
    }

    // The original file is used so that copies resolve to the real file. Files the workspace
    // counts as in-project get project scope, and all others get the all scope, which includes
    // libraries.
    final PsiFile file = element.getContainingFile().getOriginalFile();
    VirtualFile vFile = file.getVirtualFile();
    final Project project = file.getProject();

    GlobalSearchScope baseScope;
    if (OCWorkspaceManager.getWorkspace(project).isInProject(vFile)) {
      baseScope = ProjectScope.getProjectScope(project);
    }
    else {
      baseScope = ProjectScope.getAllScope(project);
    }

    return baseScope;
  }

  public static String getElementDebugName(@NotNull PsiElement element) {
    // Builds a compact label: `OCMethodImpl` named `foo` becomes `OCMethod(foo)`. Unnamed elements
    // show just the trimmed class name, and a named element whose name is null shows `(null)`.
    String implSuffix = "Impl";
    String className = element.getClass().getSimpleName();
    if (className.endsWith(implSuffix)) className = className.substring(0, className.length() - implSuffix.length());
    if (element instanceof PsiNamedElement) {
      className = className + "(" + ((PsiNamedElement)element).getName() + ")";
    }
    return className;
  }

  public static String getOperatorName(@NotNull String prefix, @NotNull IElementType signType, @NotNull String signText) {
    // A space follows the prefix only for words, that is identifiers, type elements and keywords;
    // symbols join directly. So prefix `operator` gives `operator+` for a plus sign but `operator
    // bool` when the sign is a type element.
    return signType != OCTokenTypes.IDENTIFIER && signType != OCElementTypes.TYPE_ELEMENT && !OCTokenTypes.KEYWORDS.contains(signType)
           ? (prefix + signText) : prefix + " " + signText;
  }

  public static IElementType getUnwrappedTokeType(@Nullable IElementType type) {
    // Strips any number of ForeignLeafType wrappers, down to the innermost delegate; a null type
    // passes through.
    while (type instanceof ForeignLeafType) {
      type = ((ForeignLeafType)type).getDelegate();
    }
    return type;
  }

  public static boolean containsDirectives(@NotNull ASTNode node) {
    // Depth-first search of the whole subtree that returns true at the first directive token at
    // any depth; the type of the root node itself is not tested.
    for (ASTNode child : node.getChildren(null)) {
      if (OCTokenTypes.DIRECTIVES.contains(child.getElementType()) || containsDirectives(child)) return true;
    }
    return false;
  }

  public static boolean containsDirectives(@NotNull PsiElement element) {
    // Delegates to the AST overload through the element's node.
    return containsDirectives(element.getNode());
  }

  @Nullable
  public static OCClassDeclaration resolveClassDeclaration(@Nullable OCSymbol classSymbol) {
    // Null when the symbol is null, or when its definition does not locate to a class declaration.
    if (classSymbol == null) return null;
    PsiElement definition = classSymbol.locateDefinition();
    return definition instanceof OCClassDeclaration ? (OCClassDeclaration)definition : null;
  }
}
