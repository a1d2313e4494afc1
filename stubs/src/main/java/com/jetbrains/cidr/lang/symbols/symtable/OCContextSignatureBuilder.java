// Stand-in for the C-family engine: collects what a table built in a context depends on, into its signature.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.jetbrains.cidr.lang.OCLanguageKind;

import java.util.ArrayList;
import java.util.List;

public class OCContextSignatureBuilder {
  private final OCLanguageKind myLanguageKind;
  private final Object myNamespace;
  private final boolean mySurrogate;
  private final List<String> myDependencies = new ArrayList<>();

  public OCContextSignatureBuilder(OCLanguageKind languageKind, Object namespace, boolean surrogate) {
    myLanguageKind = languageKind;
    myNamespace = namespace;
    mySurrogate = surrogate;
  }

  public ContextSignature build() {
    StringBuilder value = new StringBuilder(myLanguageKind != null ? myLanguageKind.getDisplayName() : "");
    if (myNamespace != null) value.append('|').append(myNamespace);
    if (mySurrogate) value.append("|surrogate");
    for (String dependency : myDependencies) value.append('|').append(dependency);
    return new ContextSignature(value.toString());
  }
}
