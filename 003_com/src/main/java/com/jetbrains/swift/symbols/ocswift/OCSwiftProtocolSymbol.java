/*
 * Models a Swift protocol as an Objective-C protocol symbol. It keeps the source
 * SwiftProtocolSymbol, a lazily resolved member collection and the Swift super types. Member
 * lookup chains the members stored in the base class with the lazy collection. Inheritance names
 * are answered from the Swift super-type list rather than from the Objective-C base, which gets an
 * empty protocol list and a super type built from fixed text.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.psi.OCClassDeclarationBase;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbolImpl;
import com.jetbrains.cidr.lang.symbols.symtable.OCSimpleLazyNamedSymbolCollection;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftProtocolSymbol extends OCProtocolSymbolImpl implements OCSwiftTypeSymbol<SwiftProtocolSymbol> {
  @NotNull private SwiftProtocolSymbol            originalSymbol;
  /**
   * Consulted only after the members stored in the base class, inside processMembers.
   */
  @NotNull private OCSimpleLazyNamedSymbolCollection lazyNamedSymbols;
  /**
   * Source for both getAllSuperTypeReferenceNames and getProtocolNames. The Objective-C super type
   * does not use it.
   */
  @NotNull private List<SwiftClassType>              superTypes;

  public OCSwiftProtocolSymbol(@NotNull SwiftProtocolSymbol originalSymbol,
                               @Nullable VirtualFile file,
                               long startOffset,
                               @NotNull String name,
                               @NotNull List<String> attrList,
                               @Nullable String categoryName,
                               @NotNull OCSimpleLazyNamedSymbolCollection lazyNamedSymbols,
                               @Nullable MostlySingularMultiMap<String, OCMemberSymbol> members,
                               @NotNull List<SwiftClassType> superTypes) {
    super(file, startOffset, name, attrList, categoryName, members, Collections.emptyList(), OCReferenceType.fromText(""));
    this.originalSymbol = originalSymbol;
    this.lazyNamedSymbols = lazyNamedSymbols;
    this.superTypes = superTypes;
  }

  @Deprecated
  public OCSwiftProtocolSymbol() {
    // to make persister happy
  }

  @Override
  public <T extends OCMemberSymbol> boolean processMembers(@Nullable final String name,
                                                           @Nullable final Class<? extends T> typeOfMember,
                                                           @NotNull final Processor<? super T> processor) {
    // The && runs the lazy members only when the base pass finished without the processor asking
    // to stop. So a processor that returns false on the first stored match never triggers the lazy
    // collection. The name and member-class filters apply to both passes alike.
    return super.processMembers(name, typeOfMember, processor) && lazyNamedSymbols.process(processor, name, typeOfMember);
  }

  @NotNull
  @Override
  public Class<? extends OCClassDeclarationBase> getPsiElementClass() {
    return SwiftProtocolDeclaration.class;
  }

  @NotNull
  public List<String> getAllSuperTypeReferenceNames() {
    // The order follows superTypes, with one name per entry; an empty list gives an empty result.
    return ContainerUtil.map(superTypes, SwiftClassType::getReferenceName);
  }

  @NotNull
  public OCReferenceType getSuperType() {
    // A new reference is built on each call from the same fixed text that the constructor gave the
    // base class.
    return OCReferenceType.fromText("");
  }

  @NotNull
  public List<String> getProtocolNames() {
    return OCSwiftClassSymbol.getProtocolNames(superTypes);
  }

  @NotNull
  public Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }

  @Override
  @NotNull
  public SwiftProtocolSymbol getOriginalSymbol() {
    return originalSymbol;
  }
}
