// Stand-in for the C-family engine: the stored form of an Objective-C method with its selector parts.
package com.jetbrains.cidr.lang.symbols.objc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;

import java.util.Collections;
import java.util.List;

public class OCMethodSymbolImpl implements OCMethodSymbol {
  protected VirtualFile myFile;
  protected long myComplexOffset;
  protected String myName;
  protected List<String> myAttributes = Collections.emptyList();
  protected OCClassSymbol myParent;
  protected boolean myStatic;
  protected boolean myOptional;
  protected boolean myVararg;
  protected OCType myReturnType;
  protected List<SelectorPartSymbol> mySelectors = Collections.emptyList();
  protected OCSymbol myOriginalSymbol;
  protected OCTypeSubstitution mySubstitution = OCTypeSubstitution.ID;

  /** For the persister: fields are filled after this constructor. */
  public OCMethodSymbolImpl() {
  }

  public OCMethodSymbolImpl(VirtualFile file, long complexOffset, String name, List<String> attributes, OCClassSymbol parent,
                            boolean isStatic, boolean isOptional, boolean isVararg, OCType returnType,
                            List<SelectorPartSymbol> selectors, OCSymbol originalSymbol) {
    myFile = file;
    myComplexOffset = complexOffset;
    myName = name;
    myAttributes = attributes;
    myParent = parent;
    myStatic = isStatic;
    myOptional = isOptional;
    myVararg = isVararg;
    myReturnType = returnType;
    mySelectors = selectors;
    myOriginalSymbol = originalSymbol;
  }

  /** A copy of origin seen through a substitution of its class's generic parameters. */
  protected OCMethodSymbolImpl(OCMethodSymbolImpl origin, OCTypeSubstitution substitution) {
    this(origin.myFile, origin.myComplexOffset, origin.myName, origin.myAttributes, origin.myParent, origin.myStatic,
         origin.myOptional, origin.myVararg, origin.myReturnType, origin.mySelectors, origin.myOriginalSymbol);
    mySubstitution = substitution;
  }

  public OCMethodSymbolImpl cloneWithSubstitution(OCTypeSubstitution substitution) {
    return new OCMethodSymbolImpl(this, substitution);
  }

  @Override
  public String getName() {
    return myName;
  }

  /** The name when it can be told (a lazily named method works it out), else null. */
  public String getNameOrNull() {
    return myName;
  }

  /** The name as stored, without working anything out. */
  public String getNameNoResolve() {
    return myName;
  }

  @Override
  public OCSymbolKind getKind() {
    return myStatic ? OCSymbolKind.CLASS_METHOD : OCSymbolKind.INSTANCE_METHOD;
  }

  @Override
  public VirtualFile getContainingFile() {
    return myFile;
  }

  @Override
  public long getComplexOffset() {
    return myComplexOffset;
  }

  @Override
  public OCClassSymbol getParent() {
    return myParent;
  }

  @Override
  public boolean isStatic() {
    return myStatic;
  }

  @Override
  public boolean isOptional() {
    return myOptional;
  }

  @Override
  public boolean isVararg() {
    return myVararg;
  }

  @Override
  public OCType getType() {
    return myReturnType;
  }

  @Override
  public List<SelectorPartSymbol> getSelectors() {
    return mySelectors;
  }

  @Override
  public OCSymbol getOriginalSymbol() {
    return myOriginalSymbol;
  }

  @Override
  public OCPropertySymbol getGeneratedFromProperty() {
    return myOriginalSymbol instanceof OCPropertySymbol ? (OCPropertySymbol)myOriginalSymbol : null;
  }

  public List<String> getAttributes() {
    return myAttributes;
  }

  @Override
  public boolean hasAttribute(String attribute) {
    return myAttributes != null && myAttributes.contains(attribute);
  }

  /** The kind of source element that declares the symbol. */
  public Class<? extends PsiElement> getPsiElementClass() {
    return PsiElement.class;
  }

  /** The symbols that stand for the same method (its declarations and overriders); the method itself here. */
  public boolean processSameSymbols(Processor<OCSymbol> processor, Project project) {
    return processor.process(this);
  }

  /** The declaring element: in the symbol's file, the innermost element of getPsiElementClass() at the symbol's offset. */
  @Override
  public PsiElement locateDefinition(com.intellij.openapi.project.Project project) {
    VirtualFile file = getContainingFile();
    com.intellij.psi.PsiFile psiFile = file == null || project == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(file);
    PsiElement element = psiFile == null ? null : psiFile.findElementAt(getOffset());
    while (element != null && !(element instanceof com.intellij.psi.PsiFile) && !getPsiElementClass().isInstance(element)) {
      element = element.getParent();
    }
    return element instanceof com.intellij.psi.PsiFile ? null : element;
  }

  public Language getLanguage() {
    return null;
  }

  @Override
  public String toString() {
    return getKind() + " " + getName();
  }
}
