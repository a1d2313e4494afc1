/*
 * Presents an Objective-C or C declaration as a Swift member under a Swift name. The file, offset
 * and definition are read through to the wrapped declaration. The project is kept locally and
 * restored by init after deserialization. Attributes default to public, staticness follows
 * whatever getSwiftAttributes returns, and subclasses supply the declaration kind and override the
 * rest.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProjectInitializable;
import com.jetbrains.swift.symbols.SwiftStaticness;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Swift symbol standing for an Objective-C (or C) declaration under its Swift name: the delegate gives its
 * file, place and definition. Built by the ObjC-to-Swift converter, public and visible from Objective-C.
 */
public abstract class SwiftObjcDelegateSymbol implements SwiftMemberSymbol, SwiftProjectInitializable {
  /**
   * Shared attribute sets for subclasses to pick from: plain public, public static, and public
   * class members.
   */
  public static final SwiftAttributesInfo DEFAULT_ATTRIBUTES =
    SwiftAttributesInfo.create(EnumSet.of(SwiftDeclarationSpecifiers.PUBLIC));
  public static final SwiftAttributesInfo DEFAULT_ATTRIBUTES_STATIC =
    SwiftAttributesInfo.create(EnumSet.of(SwiftDeclarationSpecifiers.PUBLIC, SwiftDeclarationSpecifiers.STATIC));
  public static final SwiftAttributesInfo DEFAULT_ATTRIBUTES_CLASS =
    SwiftAttributesInfo.create(EnumSet.of(SwiftDeclarationSpecifiers.PUBLIC, SwiftDeclarationSpecifiers.CLASS));

  /**
   * Not serialized, so a deserialized symbol has no project until init is called. Until then
   * getProject and getProjectFile return or use null.
   */
  private transient Project myProject;
  private OCSymbol myDelegate;
  private String myName;

  /**
   * The name is the Swift-side name, which may differ from the delegate's own name.
   */
  protected SwiftObjcDelegateSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name) {
    myProject = project;
    myDelegate = delegate;
    myName = name;
  }

  /**
   * for serialization only
   */
  protected SwiftObjcDelegateSymbol() {
  }

  /** The Objective-C declaration this symbol stands for. */
  @NotNull
  public OCSymbol getRawDelegate() {
    return myDelegate;
  }

  @Override
  public void init(@NotNull Project project) {
    // Restores the transient project after deserialization; the delegate and name come back with
    // the serialized data.
    myProject = project;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @Nullable
  @Override
  public VirtualFile getContainingFile() {
    return myDelegate.getContainingFile();
  }

  @NotNull
  @Override
  public SwiftContext getProjectFile() {
    // Combines the delegate's file with this symbol's project, so it needs init to have run on a
    // deserialized symbol.
    return SwiftContext.interned(getContainingFile(), myProject);
  }

  @Override
  public int getOffset() {
    return myDelegate.getOffset();
  }

  @NotNull
  @Override
  public SwiftAttributesInfo getSwiftAttributes() {
    return DEFAULT_ATTRIBUTES;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // Derived from the attributes, so a subclass that only swaps getSwiftAttributes also changes
    // its staticness.
    return getSwiftAttributes().getStaticness();
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    // No containing member at this level; subclasses that belong to a type override this.
    return null;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return getName();
  }

  @NotNull
  @Override
  public String getSignature(@NotNull Project project) {
    return getName();
  }

  @Nullable
  @Override
  public PsiElement locateDefinition(@NotNull Project project) {
    return myDelegate.locateDefinition(project);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SwiftObjcDelegateSymbol other = (SwiftObjcDelegateSymbol)o;
    // Equality uses the name and the delegate but not the project. The getClass check above makes
    // two different subclasses over the same delegate and name unequal.
    return myName.equals(other.myName) && myDelegate.equals(other.myDelegate);
  }

  @Override
  public int hashCode() {
    return 31 * myName.hashCode() + myDelegate.hashCode();
  }

  @Override
  public String toString() {
    return "(SwiftObjc)" + getDeclarationKind() + "[" + myName + "]";
  }
}
