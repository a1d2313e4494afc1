/*
 * Builds the structure-view tree for Swift code, where each node wraps one PSI element and
 * produces child nodes for types, functions, variables, enum cases, type aliases and mark
 * comments. getChildren picks which PSI children to visit, depending on whether the node is a
 * file, a function-like declaration or a container, and hands each one to addChildren, which picks
 * the node class by element type. A shared Ref carries the latest mark comment forward while
 * siblings are walked in source order, so each new node records the mark above it. The inherited
 * flag passes from parent to children and drives the location text and the greyed-out style.
 */
package com.jetbrains.swift.lang.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ColoredItemPresentation;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.LocationPresentation;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Query;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCMark;
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCMarkedStructureViewElement;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftElseDirective;
import com.jetbrains.swift.psi.SwiftElseIfDirective;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.search.SwiftGotoTargetRenderer;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftStructureViewElement implements StructureViewTreeElement, ItemPresentation, LocationPresentation, ColoredItemPresentation, OCMarkedStructureViewElement {

  /**
   * Type declarations whose members are listed as children; these nodes can always be expanded.
   */
  private static final TokenSet CONTAINERS = TokenSet.create(
    SwiftParserTypes.PROTOCOL_DECLARATION,
    SwiftParserTypes.ENUM_DECLARATION,
    SwiftParserTypes.STRUCT_DECLARATION,
    SwiftParserTypes.CLASS_DECLARATION,
    SwiftParserTypes.EXTENSION_DECLARATION
  );

  /**
   * Element types given a plain node when met as a child; of these, only the deinitializer can
   * itself be expanded.
   */
  private static final TokenSet CHILDREN = TokenSet.create(
    SwiftParserTypes.ENUM_CASE,
    SwiftParserTypes.DEINITIALIZER_DECLARATION,
    SwiftParserTypes.OPERATOR_DECLARATION
  );

  /**
   * Function-like declarations get a SwiftStructureViewFunctionElement node, and their bodies are
   * searched for nested declarations.
   */
  private static final TokenSet FUNCTIONS = TokenSet.create(
    SwiftParserTypes.FUNCTION_DECLARATION,
    SwiftParserTypes.INITIALIZER_DECLARATION,
    SwiftParserTypes.SUBSCRIPT_DECLARATION
  );

  @NotNull protected final PsiElement myElement;
  /**
   * The mark comment seen most recently before this element among its siblings, or null if none
   * came first.
   */
  @Nullable private PsiElement myParentMarkElement;
  /**
   * Read once in the constructor; every type dispatch in this class compares against it rather
   * than using instanceof.
   */
  @NotNull final protected IElementType myElementType;
  /**
   * Set by the parent's getChildren, so a whole subtree shares its root's flag.
   */
  private boolean myInherited;
  /**
   * Filled lazily by getLocationString: null means not yet computed, and an empty string caches
   * the result that there is no location.
   */
  private String myLocation;

  public SwiftStructureViewElement(@NotNull PsiElement element, @Nullable PsiElement parentMarkElement) {
    myElement = element;
    myParentMarkElement = parentMarkElement;
    myElementType = myElement.getNode().getElementType();
  }

  public Object getValue() {
    return myElement;
  }

  public boolean canHaveChildren() {
    // Enum cases, operators, variables, type aliases and marks return false here, so they stay
    // leaves.
    return myElement instanceof SwiftFile || CONTAINERS.contains(myElementType) || FUNCTIONS.contains(myElementType) || myElementType == SwiftParserTypes.DEINITIALIZER_DECLARATION;
  }

  @NotNull
  public TreeElement[] getChildren() {
    // An invalid element or a leaf type falls through to the shared empty array.
    if (myElement.isValid() && canHaveChildren()) {
      List<TreeElement> result = new ArrayList<>();
      // A new Ref for each call, so a mark inside one container never becomes the parent mark of
      // another container's members.
      Ref<PsiElement> parentMarkElement = Ref.create();
      if (myElement instanceof SwiftFile) {
        for (PsiElement element : myElement.getChildren()) {
          // Comments must pass this filter too, otherwise top-level mark comments would never
          // reach addChildren.
          if (element instanceof SwiftStatement || element instanceof PsiComment) {
            addChildren(result, parentMarkElement, element);
          }
        }
      } else if (FUNCTIONS.contains(myElementType) || myElementType == SwiftParserTypes.DEINITIALIZER_DECLARATION) {
        SwiftCodeBlock codeBlock;
        if (myElementType == SwiftParserTypes.FUNCTION_DECLARATION) {
          codeBlock = ((SwiftFunctionDeclaration)myElement).getCodeBlock();
        }
        else if (myElementType == SwiftParserTypes.INITIALIZER_DECLARATION) {
          codeBlock = ((SwiftInitializerDeclaration)myElement).getCodeBlock();
        }
        else if (myElementType == SwiftParserTypes.DEINITIALIZER_DECLARATION) {
          codeBlock = ((SwiftDeinitializerDeclaration)myElement).getCodeBlock();
        }
        else {
          // Only a subscript's implicit getter body is searched; a subscript without one gets a
          // null block and so no children.
          SwiftImplicitGetterClause implicitGetterClause = ((SwiftSubscriptDeclaration)myElement).getImplicitGetterClause();
          codeBlock = implicitGetterClause != null ? implicitGetterClause.getCodeBlock() : null;
        }
        if (codeBlock != null) {
          for (PsiElement element : codeBlock.getChildren()) {
            IElementType type = element.getNode().getElementType();
            // Inside a body only nested types and function-like declarations are kept, so local
            // variables, enum cases and marks are not shown.
            if (CONTAINERS.contains(type) || FUNCTIONS.contains(type) || type == SwiftParserTypes.DEINITIALIZER_DECLARATION) {
              addChildren(result, parentMarkElement, element);
            }
          }
        }
      } else {
        // Every sibling is walked in order, so that mark comments reach addChildren in the same
        // sequence as the declarations they precede.
        for (PsiElement element = myElement.getFirstChild(); element != null; element = element.getNextSibling()) {
          addChildren(result, parentMarkElement, element);
        }
      }
      if (!result.isEmpty()) {
        TreeElement[] elements = new TreeElement[result.size()];
        for (int i = 0; i < elements.length; i++) {
          TreeElement element = result.get(i);
          // Nodes under an inherited member are marked inherited as well.
          if (element instanceof SwiftStructureViewElement) {
            ((SwiftStructureViewElement)element).setInherited(myInherited);
          }
          elements[i] = element;
        }
        return elements;
      }
    }
    return EMPTY_ARRAY;
  }

  /**
   * Maps one PSI element to zero or more nodes, reading the current mark from the Ref and, for a
   * mark comment, updating it for the siblings that follow.
   */
  private static void addChildren(@NotNull List<TreeElement> result, @NotNull Ref<PsiElement> parentMarkElement, @NotNull PsiElement element) {
    IElementType type = element.getNode().getElementType();
    if (FUNCTIONS.contains(type)) {
      result.add(new SwiftStructureViewFunctionElement(element, parentMarkElement.get()));
    } else if (CONTAINERS.contains(type) || CHILDREN.contains(type)) {
      result.add(new SwiftStructureViewElement(element, parentMarkElement.get()));
    } else if (type == SwiftParserTypes.VARIABLE_DECLARATION) {
      List<SwiftIdentifierPattern> variables = ((SwiftVariableDeclaration)element).getVariables();
      // The icon is taken once from the declaration and shared, so `var a, b` yields two nodes
      // with the same icon.
      Icon icon = element.getIcon(0);
      for (SwiftIdentifierPattern variable : variables) {
        // With no symbol, the node is built with a null type and a null initializer.
        SwiftVariableSymbol symbol = variable.getSwiftSymbol();
        result.add(new SwiftStructureViewVariableElement(
          variable, parentMarkElement.get(), icon, symbol == null ? null : symbol.getSwiftType(), symbol == null ? null : symbol.getInitializer()
        ));
      }
    } else if (type == SwiftParserTypes.ENUM_CASE_CLAUSE) {
      // A clause such as `case a, b` produces one node per ENUM_CASE child, not one per clause.
      for (PsiElement childElement : element.getChildren()) {
        if (childElement.getNode().getElementType() == SwiftParserTypes.ENUM_CASE) {
          result.add(new SwiftStructureViewElement(childElement, parentMarkElement.get()));
        }
      }
    } else if (type == SwiftParserTypes.IF_DIRECTIVE) {
      SwiftIfDirective ifDirective = (SwiftIfDirective)element;
      // All branches are passed so that addDirectives can choose the active one.
      addDirectives(result, parentMarkElement, ifDirective.getDirectiveCondition(), ifDirective.getStatements(), ifDirective.getElseDirective(), ifDirective.getElseIfDirective());
    } else if (type == SwiftParserTypes.TYPE_ALIAS_DECLARATION) {
      result.add(new SwiftStructureViewTypeAliasElement(element, parentMarkElement.get()));
    } else if (type == SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION) {
      result.add(new SwiftStructureViewAssociatedTypeElement(element, parentMarkElement.get()));
    } else {
      // A mark comment becomes the parent mark of the elements following it
      OCMark mark = OCMark.createFromElement(element);
      if (mark != null) {
        // The mark becomes the parent even when it has no text; only marks with text also get
        // their own node.
        parentMarkElement.set(element);
        if (mark.getText() != null) {
          result.add(new SwiftStructureViewMarkElement(element, mark.getText()));
        }
      }
    }
  }

  private static void addDirectives(@NotNull List<TreeElement> result, @NotNull Ref<PsiElement> parentMarkElement, @Nullable SwiftDirectiveCondition condition, @NotNull List<SwiftStatement> statements, @Nullable SwiftElseDirective elseDirective, @Nullable SwiftElseIfDirective elseIfDirective) {
    // Only the statements of the active conditional compilation branch are shown
    if (condition == null || SwiftBuildingService.checkDirectiveCondition(condition)) {
      for (SwiftStatement statement : statements) {
        addChildren(result, parentMarkElement, statement);
      }
    } else {
      // A failed condition moves to the else branch, whose statements are added with a null
      // condition and so always shown; otherwise the else-if is tested with its own condition and
      // branches, recursively.
      if (elseDirective != null) {
        addDirectives(result, parentMarkElement, null, elseDirective.getStatements(), null, null);
      } else
      if (elseIfDirective != null) {
        addDirectives(result, parentMarkElement, elseIfDirective.getDirectiveCondition(), elseIfDirective.getStatements(), elseIfDirective.getElseDirective(), elseIfDirective.getElseIfDirective());
      }
    }
  }

  /**
   * Navigation delegates to the wrapped element, which has to implement Navigatable for these
   * casts to succeed.
   */
  public void navigate(boolean requestFocus) {
    ((Navigatable)myElement).navigate(requestFocus);
  }

  public boolean canNavigate() {
    return ((Navigatable)myElement).canNavigate();
  }

  public boolean canNavigateToSource() {
    return ((Navigatable)myElement).canNavigateToSource();
  }

  @NotNull
  public ItemPresentation getPresentation() {
    return this;
  }

  @Nullable
  public String getPresentableText() {
    if (!myElement.isValid()) {
      return null;
    }
    if (myElement instanceof PsiFile) {
      return ((PsiFile)myElement).getName();
    } else if (myElementType == SwiftParserTypes.EXTENSION_DECLARATION) {
      // An extension is labelled by the text of the type it extends, e.g. `extension Foo` shows
      // "Foo"; if that is missing, the named-element branch below is tried.
      SwiftTypeElement typeElement = ((SwiftExtensionDeclaration)myElement).getBaseClassReference();
      if (typeElement != null) {
        return typeElement.getText();
      }
    } else if (myElementType == SwiftParserTypes.OPERATOR_DECLARATION) {
      return "operator " + getName();
    } else if (myElementType == SwiftParserTypes.DEINITIALIZER_DECLARATION) {
      return "deinit {}";
    }
    if (myElement instanceof PsiNamedElement) {
      return getName();
    }
    return null;
  }

  @NotNull
  protected final String getName() {
    return getName(myElement);
  }

  @NotNull
  public static String getName(@NotNull PsiElement element) {
    // The element must be a PsiNamedElement; a null or empty name becomes "".
    return StringUtil.defaultIfEmpty(((PsiNamedElement)element).getName(), "");
  }

  @Nullable
  protected static SwiftType getType(@Nullable SwiftTypeElement typeElement) {
    return typeElement == null ? null : typeElement.getType();
  }

  @Nullable
  public String getLocationString() {
    // Computed once and then served from the cache.
    if (myLocation == null) {
      if (myInherited) {
        // Inherited nodes show a right arrow and the name of the type that declares this element.
        myLocation = getLocation(UIUtil.rightArrow(), myElement);
      }
      else {
        // Otherwise the first overridden declaration is looked up; the base query is empty, so the
        // location here is "" unless a subclass overrides getSuperDeclaration.
        Query<? extends SwiftMemberSymbol> superDeclaration = getSuperDeclaration();
        try {
          SwiftMemberSymbol symbol = superDeclaration.findFirst();
          PsiElement element = symbol == null ? null : symbol.locateDefinition();
          myLocation = element == null ? "" : getLocation(UIUtil.upArrow(""), element);
        }
        catch (IndexNotReadyException e) {
          // Returns without caching, so the lookup is tried again once indexes are ready.
          return null;
        }
      }
    }
    // A cached "" is returned as null, so no location is drawn.
    return StringUtil.nullize(myLocation);
  }

  @NotNull
  private static String getLocation(@NotNull String arrow, @NotNull PsiElement element) {
    // Swift members show the arrow plus their containing type's name, or "" when they have no
    // containing type.
    if (element instanceof SwiftMemberDeclaration) {
      SwiftTypeDeclaration containingClass = ((SwiftMemberDeclaration)element).getContainingClass();
      return containingClass == null ? "" : arrow + containingClass.getName();
    } else if (element instanceof OCElement) {
      // For Objective-C side elements the renderer supplies the containing class text; null from
      // it gives "".
      String text = SwiftGotoTargetRenderer.getOCContainingClassText(element);
      if (text != null) {
        return arrow + text;
      }
    }
    return "";
  }

  @NotNull
  protected Query<? extends SwiftMemberSymbol> getSuperDeclaration() {
    // No super declaration by default; subclasses supply one for members that can override.
    return EmptyQuery.getEmptyQuery();
  }

  public String getLocationPrefix() {
    // Separates the location text from the presentable text by one space.
    return " ";
  }

  public String getLocationSuffix() {
    return "";
  }

  @Nullable
  public Icon getIcon(boolean open) {
    return myElement.isValid() ? myElement.getIcon(0) : null;
  }

  @Nullable
  public TextAttributesKey getTextAttributesKey() {
    // Inherited nodes take the unused-element style so they look greyed out; others use the
    // default style.
    return myInherited ? CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES : null;
  }

  public boolean isInherited() {
    return myInherited;
  }

  public void setInherited(boolean inherited) {
    myInherited = inherited;
  }

  @Nullable
  public PsiElement getParentMarkElement() {
    // Lets the marked structure view group this node under the mark comment that preceded it.
    return myParentMarkElement;
  }
}
