/*
 * Resolves a string-literal key to a member of a receiver class and offers completion for such
 * keys. resolveToSymbol looks the key up among the members of the receiver's resolved object type.
 * resolve sends that lookup through ResolveCache and returns the member's definition. getVariants
 * lists the readable property and method names of the same type. Softness is recomputed on each
 * isSoft call from the key and the receiver's superclass chain, and binding never rewrites the
 * literal.
 */
package com.jetbrains.objc.resolve.references.kvc;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.CommonProcessors;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;
import com.jetbrains.cidr.lang.psi.OCReference;
import com.jetbrains.cidr.lang.psi.OCResolvesToSymbol;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCObjectType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCVoidType;
import com.jetbrains.cidr.lang.util.OCCommonProcessors;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyReference extends PsiReferenceBase<OCLiteralExpression> implements OCReference<OCMemberSymbol> {
  @NotNull
  private OCResolvesToSymbol<OCClassSymbol> receiverClass;
  @NotNull
  private String key;

  @NotNull
  public OCResolvesToSymbol<OCClassSymbol> getReceiverClass() {
    return receiverClass;
  }

  @NotNull
  public String getKey() {
    return key;
  }

  /**
   * Handed to ResolveCache so that resolve results are cached for this reference; it ignores the
   * incompleteCode flag and always delegates to resolveDefinition.
   */
  private final ResolveCache.Resolver resolver = new ResolveCache.Resolver() {
    @Override
    @Nullable
    public PsiElement resolve(@NotNull PsiReference psiReference, boolean incompleteCode) {
      return resolveDefinition();
    }
  };

  @Nullable
  private PsiElement resolveDefinition() {
    OCMemberSymbol symbol = resolveToSymbol();
    return symbol != null ? symbol.locateDefinition(myElement.getProject()) : null;
  }

  public KeyReference(@NotNull OCResolvesToSymbol<OCClassSymbol> receiverClass,
                      @NotNull OCLiteralExpression literal,
                      @NotNull TextRange textRange, @NotNull String key) {
    // The initial soft flag is true only for the key "timestamp"; isSoft later recomputes mySoft
    // and overwrites it.
    super(literal, textRange, "timestamp".equals(key));
    this.receiverClass = receiverClass;
    this.key = key;
  }

  @Override
  public boolean isSoft() {
    // Walks the receiver's supertypes looking for NSManagedObject; for example, with key
    // "timestamp", a class Foo derived from NSManagedObject makes the reference soft, while Foo
    // derived from NSObject does not. A receiver that does not resolve, or that resolves to a
    // non-object type, also gives false.
    if (key.equals("timestamp")) {
      OCClassSymbol symbol = receiverClass.resolveToSymbol();
      if (symbol != null) {
        OCType resType = symbol.getType().resolve(OCResolveContext.forPsi(myElement));
        if (resType instanceof OCObjectType) {
          OCObjectType objectType = (OCObjectType)resType;
          while (objectType != null) {
            if (objectType.getClassName().equals("NSManagedObject")) {
              return mySoft = true;
            }
            objectType = objectType.getSuperType();
          }
        }
      }
    }
    return mySoft = false;
  }

  @Override
  public OCMemberSymbol resolveToSymbol() {
    // Returns null when the receiver class cannot be resolved.
    final OCClassSymbol symbol = receiverClass.resolveToSymbol();
    if (symbol != null) {
      CommonProcessors.FindFirstProcessor<OCMemberSymbol> processor = new CommonProcessors.FindFirstProcessor<OCMemberSymbol>();
      // Its first condition accepts only non-synthetic members and its second accepts every
      // member; the FindFirstProcessor keeps the single member that is reported to it.
      OCCommonProcessors.OrderedProcessor<OCMemberSymbol> orderedProcessor =
        new OCCommonProcessors.OrderedProcessor<OCMemberSymbol>(processor, new Condition<OCMemberSymbol>() {
          @Override
          public boolean value(OCMemberSymbol member) {
            return !member.isSynthetic();
          }
        }, Conditions.<OCMemberSymbol>alwaysTrue());
      ((OCObjectType)symbol.getType().resolve(OCResolveContext.forSymbol(symbol, myElement.getProject()))).
        processMembers(key, OCMemberSymbol.class, orderedProcessor);
      // finish() is called after processMembers and before the found value is read.
      orderedProcessor.finish();
      return processor.getFoundValue();
    }
    return null;
  }

  @Override
  public PsiElement resolve() {
    // The two false arguments are the needToPreventRecursion and incompleteCode flags of
    // ResolveCache.resolveWithCaching.
    return ResolveCache.getInstance(myElement.getProject()).resolveWithCaching(this, resolver, false, false);
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final List<LookupElement> variants = new ArrayList<LookupElement>();
    final OCClassSymbol symbol = receiverClass.resolveToSymbol();
    if (symbol != null) {
      OCType type = symbol.getResolvedType(true);
      if (type instanceof OCObjectType) {
        ((OCObjectType)type).processMembers(OCMemberSymbol.class, new Processor<OCMemberSymbol>() {
          @Override
          public boolean process(OCMemberSymbol member) {
            String name = member.getName();
            // Accepts properties, and methods whose signature has no colon (so they take no
            // arguments) and whose return type is not void. For example, "count" returning
            // NSUInteger is offered, while "setName:" and a void "reload" are not.
            if (member instanceof OCPropertySymbol ||
                member instanceof OCMethodSymbol && !(member.getSignature().contains(":")) &&
                !(((OCMethodSymbol)member).getReturnType(myElement.getProject()) instanceof OCVoidType)) {
              // Class methods are skipped even when they pass the filter above; returning true
              // keeps the iteration going over every member.
              if (member instanceof OCMethodSymbol && ((OCMethodSymbol)member).isStatic()) {
                return true;
              }
              variants.add(LookupElementBuilder.create(name));
            }
            return true;
          }
        });
      }
    }
    return variants.toArray(new LookupElement[variants.size()]);
  }

  @Override
  public PsiElement bindToSymbol(@NotNull OCSymbol symbol) {
      // Leaves the literal untouched and returns it unchanged, whatever the symbol is.
      return getElement();
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
      // The element must be an OCSymbolDeclarator; when it declares no symbol, the element itself
      // is returned.
      OCSymbol symbol = ((OCSymbolDeclarator)element).getSymbol();
      return symbol != null ? bindToSymbol(symbol) : element;
  }
}
