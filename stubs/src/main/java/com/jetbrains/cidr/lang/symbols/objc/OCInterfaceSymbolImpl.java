// Stand-in for the C-family engine: the stored form of an Objective-C @interface (or category) with its members.
package com.jetbrains.cidr.lang.symbols.objc;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;

import java.util.Collections;
import java.util.List;

public class OCInterfaceSymbolImpl extends OCClassSymbolImpl implements OCInterfaceSymbol {
  protected List<OCGenericParameterSymbol> myGenericParameters = Collections.emptyList();

  /** For the persister: fields are filled after this constructor. */
  protected OCInterfaceSymbolImpl() {
  }

  public OCInterfaceSymbolImpl(VirtualFile file, long complexOffset, String name, List<String> attributes, String categoryName,
                               MostlySingularMultiMap<String, OCMemberSymbol> members, List<String> protocolNames,
                               OCReferenceType superType, List<OCGenericParameterSymbol> genericParameters) {
    super(file, complexOffset, name, attributes, categoryName, members, protocolNames, superType);
    myGenericParameters = genericParameters;
  }

  protected OCInterfaceSymbolImpl(OCInterfaceSymbolImpl origin, OCTypeSubstitution substitution) {
    super(origin, substitution);
    myGenericParameters = origin.myGenericParameters;
  }

  @Override
  public OCInterfaceSymbolImpl cloneWithSubstitution(OCTypeSubstitution substitution) {
    return new OCInterfaceSymbolImpl(this, substitution);
  }

  /** The type of the class: an object type over this interface. */
  @Override
  public com.jetbrains.cidr.lang.types.OCType getType() {
    return new com.jetbrains.cidr.lang.types.OCObjectType(getName(), this);
  }

  @Override
  public OCSymbolKind getKind() {
    return myCategoryName != null ? OCSymbolKind.CATEGORY : OCSymbolKind.INTERFACE;
  }

  @Override
  public List<OCGenericParameterSymbol> getGenericParameters() {
    return myGenericParameters;
  }

  @Override
  public String getCategoryName() {
    return myCategoryName;
  }
}
