// Stand-in for the C-family engine: the stored form of a declarator symbol (variable, field, typedef, enum constant).
package com.jetbrains.cidr.lang.symbols.cpp;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.cidr.lang.symbols.ComplexTextRange;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;
import com.jetbrains.cidr.lang.symbols.OCVisibility;
import com.jetbrains.cidr.lang.symbols.expression.OCExpressionSymbol;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;

import java.util.Collections;
import java.util.List;

/**
 * Holds a declarator symbol's data in plain fields set once by the constructor and returns them
 * from getters. getSubstitution is not overridden, so it gives the identity substitution even on a
 * clone made with another one.
 */
public class OCDeclaratorSymbolImpl implements OCDeclaratorSymbol {
  private VirtualFile myFile;
  private long myOffset;
  private OCSymbolWithQualifiedName myParent;
  private OCQualifiedName myQualifiedName;
  private List<String> myAttributes = Collections.emptyList();
  private OCType myType;
  private OCSymbolKind myKind;
  private OCExpressionSymbol myInitializer;
  private List<OCTypeParameterSymbol> myTemplateParameters = Collections.emptyList();
  private int myProperties;
  private int myDeclaratorAttributes;
  private ComplexTextRange myScope;
  private OCVisibility myVisibility;
  private OCTypeSubstitution mySubstitution = OCTypeSubstitution.ID;

  /** For the persister: fields are filled after this constructor. */
  protected OCDeclaratorSymbolImpl() {
  }

  /**
   * @param extra an engine detail of C++ declarators that C and Objective-C declarators leave null
   */
  public OCDeclaratorSymbolImpl(VirtualFile file,
                                long offset,
                                OCSymbolWithQualifiedName parent,
                                OCQualifiedName name,
                                List<String> attributes,
                                OCType type,
                                OCSymbolKind kind,
                                OCExpressionSymbol initializer,
                                List<OCTypeParameterSymbol> templateParameters,
                                Object extra,
                                int properties,
                                int declaratorAttributes,
                                ComplexTextRange scope,
                                OCVisibility visibility) {
    myFile = file;
    myOffset = offset;
    myParent = parent;
    myQualifiedName = name;
    myAttributes = attributes;
    myType = type;
    myKind = kind;
    myInitializer = initializer;
    myTemplateParameters = templateParameters;
    myProperties = properties;
    myDeclaratorAttributes = declaratorAttributes;
    myScope = scope;
    myVisibility = visibility;
  }

  /** A copy of origin seen through a substitution of its type parameters, under a new parent. */
  protected OCDeclaratorSymbolImpl(OCDeclaratorSymbolImpl origin, OCTypeSubstitution substitution, OCSymbolWithQualifiedName parent) {
    // The `extra` argument is dropped here, so a clone keeps every field of origin except the
    // parent and the substitution.
    this(origin.myFile, origin.myOffset, parent, origin.myQualifiedName, origin.myAttributes, origin.myType, origin.myKind,
         origin.myInitializer, origin.myTemplateParameters, null, origin.myProperties, origin.myDeclaratorAttributes,
         origin.myScope, origin.myVisibility);
    mySubstitution = substitution;
  }

  public OCDeclaratorSymbolImpl cloneWithSubstitution(OCTypeSubstitution substitution, OCSymbolWithQualifiedName parent) {
    return new OCDeclaratorSymbolImpl(this, substitution, parent);
  }

  /** The kind of source element that declares the symbol. */
  public Class<? extends PsiNameIdentifierOwner> getPsiElementClass() {
    // A fixed value in this class, whatever the symbol's kind.
    return PsiNameIdentifierOwner.class;
  }


  @Override
  public OCQualifiedName getQualifiedName() {
    return myQualifiedName;
  }

  @Override
  public String getName() {
    return myQualifiedName != null ? myQualifiedName.getName() : null;
  }

  @Override
  public OCSymbolKind getKind() {
    return myKind;
  }

  @Override
  public OCType getType() {
    return myType;
  }

  @Override
  public VirtualFile getContainingFile() {
    return myFile;
  }

  @Override
  public long getComplexOffset() {
    return myOffset;
  }

  @Override
  public OCSymbol getParent() {
    return myParent;
  }

  @Override
  public OCExpressionSymbol getInitializerExpression() {
    return myInitializer;
  }

  @Override
  public boolean hasAttribute(String attribute) {
    return myAttributes != null && myAttributes.contains(attribute);
  }





  @Override
  public String toString() {
    return myKind + " " + getName();
  }
}
