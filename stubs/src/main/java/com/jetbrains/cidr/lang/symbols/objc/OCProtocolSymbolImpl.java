// Stand-in for the C-family engine: the stored form of an Objective-C @protocol with its members.
package com.jetbrains.cidr.lang.symbols.objc;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;

import java.util.List;

public class OCProtocolSymbolImpl extends OCClassSymbolImpl implements OCProtocolSymbol {
  /** For the persister: fields are filled after this constructor. */
  protected OCProtocolSymbolImpl() {
  }

  public OCProtocolSymbolImpl(VirtualFile file, long complexOffset, String name, List<String> attributes, String categoryName,
                              MostlySingularMultiMap<String, OCMemberSymbol> members, List<String> protocolNames,
                              OCReferenceType superType) {
    super(file, complexOffset, name, attributes, categoryName, members, protocolNames, superType);
  }

  protected OCProtocolSymbolImpl(OCProtocolSymbolImpl origin, OCTypeSubstitution substitution) {
    super(origin, substitution);
  }

  @Override
  public OCProtocolSymbolImpl cloneWithSubstitution(OCTypeSubstitution substitution) {
    return new OCProtocolSymbolImpl(this, substitution);
  }

  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.PROTOCOL;
  }
}
