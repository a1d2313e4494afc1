/*
 * PSI node holding a declaration's attributes and declaration specifiers. It answers modifier
 * queries from a set of specifier kinds, built lazily and dropped on any subtree change.
 * Attributes are matched by their text. Edits go through a symbol builder that maps each specifier
 * node to its kind. Adding a specifier first deletes any rival from the same exclusive group, then
 * inserts the new one at the front.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Version;
import com.intellij.psi.impl.CheckUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.psi.SwiftAttribute;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftSymbolBuilder;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftAttributesImpl extends SwiftPsiElementImpl implements SwiftAttributes {
  /**
   * Null means the set must be rebuilt. It is volatile so a rebuilt set is seen by other threads,
   * although two threads may each build it.
   */
  private volatile EnumSet<SwiftDeclarationSpecifiers> mySpecifiers;

  public SwiftAttributesImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean isStatic() {
    // Either static or class counts as static.
    return hasDeclarationSpecifier(SwiftDeclarationSpecifiers.STATIC) || hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CLASS);
  }

  @Override
  public boolean isOptional() {
    return hasDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL);
  }

  @Override
  public boolean isObjc() {
    return hasAttribute("objc");
  }

  @Override
  public boolean hasAttribute(@NotNull String attribute) {
    // Matches "@objc" exactly or anything starting "@objc(", so "@objcMembers" does not match
    // "objc".
    final String attributePrefix = "@" + attribute + "(";
    final String shortAttribute = "@" + attribute;
    for (SwiftAttribute swiftAttribute : getAttributeList()) {
      final String psiAttribute = swiftAttribute.getText();
      if (psiAttribute.startsWith(attributePrefix) || psiAttribute.equals(shortAttribute)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Clears the cache so the next query rebuilds it from the changed tree.
    mySpecifiers = null;
  }

  @Override
  public EnumSet<SwiftDeclarationSpecifiers> getDeclarationSpecifiers() {
    if (mySpecifiers == null) {
      mySpecifiers = buildSet();
    }
    return mySpecifiers;
  }

  @Override
  public boolean hasDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier) {
    return getDeclarationSpecifiers().contains(specifier);
  }

  @Override
  public void setDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier, boolean addValue) throws IncorrectOperationException {
    CheckUtil.checkWritable(this);
    // The builder maps specifier nodes to enum kinds, which is how the node to delete is found.
    SwiftSymbolBuilder<ASTNode> builder =
      (SwiftSymbolBuilder<ASTNode>)SwiftBuildingService.createBuilderFromPSI(this, CommonProcessors.alwaysTrue());
    if (addValue) {
      addSpecifier(specifier, builder);
    }
    else {
      SwiftDeclarationSpecifier toDelete = findSpecifier(builder, specifier);
      // Skips a node that is already gone.
      if (toDelete != null && toDelete.isValid()) {
        toDelete.delete();
      }
    }
  }

  @Override
  public void setDeclarationSpecifiers(@NotNull List<SwiftDeclarationSpecifiers> specifiers, boolean addValue)
    throws IncorrectOperationException {
    CheckUtil.checkWritable(this);
    SwiftSymbolBuilder<ASTNode> builder =
      (SwiftSymbolBuilder<ASTNode>)SwiftBuildingService.createBuilderFromPSI(this, CommonProcessors.alwaysTrue());
    if (addValue) {
      // Each add inserts before the first child, so adding in reverse keeps the list's order. For
      // [PUBLIC, STATIC], static is inserted first and public goes in front of it, giving "public
      // static".
      for (SwiftDeclarationSpecifiers toAdd : ContainerUtil.reverse(specifiers)) {
        addSpecifier(toAdd, builder);
      }
    }
    else {
      for (SwiftDeclarationSpecifiers toDelete : specifiers) {
        final SwiftDeclarationSpecifier psiSpecifier = findSpecifier(builder, toDelete);
        if (psiSpecifier != null && psiSpecifier.isValid()) {
          psiSpecifier.delete();
        }
      }
    }
  }

  private void addSpecifier(@NotNull SwiftDeclarationSpecifiers specifier, @NotNull SwiftSymbolBuilder<ASTNode> builder) {
    List<SwiftDeclarationSpecifier> toDeleteList = null;
    // Adding an access modifier removes any existing one, and mutation modifiers do the same.
    // Class and static exclude each other, and other declaration modifiers remove nothing. For
    // example, adding PRIVATE to "public func" deletes public and then inserts private.
    if (SwiftDeclarationSpecifiers.accessModifiers.contains(specifier)) {
      toDeleteList = findSpecifiers(builder, SwiftDeclarationSpecifiers.accessModifiers);
    }
    else if (SwiftDeclarationSpecifiers.mutationModifiers.contains(specifier)) {
      toDeleteList = findSpecifiers(builder, SwiftDeclarationSpecifiers.mutationModifiers);
    }
    else if (SwiftDeclarationSpecifiers.declarationModifiers.contains(specifier)) {
      if (specifier == SwiftDeclarationSpecifiers.CLASS || specifier == SwiftDeclarationSpecifiers.STATIC) {
        toDeleteList = findSpecifiers(builder, EnumSet.of(SwiftDeclarationSpecifiers.CLASS, SwiftDeclarationSpecifiers.STATIC));
      }
    }

    if (toDeleteList != null && !toDeleteList.isEmpty()) {
      for (SwiftDeclarationSpecifier toDelete : toDeleteList) {
        if (toDelete.isValid()) {
          toDelete.delete();
        }
      }
      // internal is default, we don't need to create any specifier if there was one internal
      if (specifier == SwiftDeclarationSpecifiers.INTERNAL) {
        return;
      }
    }

    // INTERNAL is never written, even when nothing was removed.
    if (specifier == SwiftDeclarationSpecifiers.INTERNAL) {
      return;
    }

    final String text = specifier.getText();
    final Version version = SwiftCompilerSettings.getSwiftVersion(this);
    // The new specifier is parsed from its text by a factory tied to this element's project and
    // Swift version.
    final SwiftDeclarationSpecifier newValue =
      SwiftPsiElementFactory.getInstance(getProject(), version).createDeclarationSpecifier(text);
    addBefore(newValue, getFirstChild());
  }

  @NotNull
  private List<SwiftDeclarationSpecifier> findSpecifiers(@NotNull SwiftSymbolBuilder<ASTNode> builder,
                                                         @NotNull EnumSet<SwiftDeclarationSpecifiers> specifiers) {
    final List<SwiftDeclarationSpecifier> result = ContainerUtil.newArrayList();
    specifiers.forEach(s -> {
      // Only kinds present in the cached set are searched for.
      if (hasDeclarationSpecifier(s)) {
        final SwiftDeclarationSpecifier psiSpecifier = findSpecifier(builder, s);
        if (psiSpecifier != null) {
          result.add(psiSpecifier);
        }
      }
    });
    return result;
  }

  @Contract("_, null -> null")
  @Nullable
  private SwiftDeclarationSpecifier findSpecifier(@NotNull SwiftSymbolBuilder<ASTNode> builder,
                                                  @Nullable SwiftDeclarationSpecifiers specifier) {
    if (specifier != null && hasDeclarationSpecifier(specifier)) {
      // Returns the first node of the matching kind, so with duplicate specifiers only one is
      // found and deleted per call.
      for (SwiftDeclarationSpecifier psiSpecifier : getDeclarationSpecifierList()) {
        final SwiftDeclarationSpecifiers kind = builder.getDeclarationSpecifier(psiSpecifier.getNode());
        if (specifier.equals(kind)) {
          return psiSpecifier;
        }
      }
    }
    return null;
  }

  @NotNull
  private EnumSet<SwiftDeclarationSpecifiers> buildSet() {
    EnumSet<SwiftDeclarationSpecifiers> set = EnumSet.noneOf(SwiftDeclarationSpecifiers.class);
    SwiftSymbolBuilder<ASTNode> builder =
      (SwiftSymbolBuilder<ASTNode>)SwiftBuildingService.createBuilderFromPSI(this, CommonProcessors.alwaysTrue());
    for (SwiftDeclarationSpecifier psiSpecifier : getDeclarationSpecifierList()) {
      final SwiftDeclarationSpecifiers specifier = builder.getDeclarationSpecifier(psiSpecifier.getNode());
      set.add(specifier);
    }
    return set;
  }
}
