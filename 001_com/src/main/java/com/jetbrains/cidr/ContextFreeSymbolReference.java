/*
 * Base for references from XML tags or attribute values to Objective-C symbols found by name
 * alone. The name is read from a tag's first text element or an attribute value. resolveToSymbol()
 * yields the symbol, which is mapped to a PSI element, and a rename writes the new name back to
 * the same XML spot.
 */
package com.jetbrains.cidr;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.jetbrains.cidr.lang.psi.OCReference;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ContextFreeSymbolReference<T extends OCSymbol> extends PsiReferenceBase<PsiElement> implements OCReference<T> {

  public ContextFreeSymbolReference(PsiElement element, boolean soft) {
    super(element, soft);
  }


  /**
   * Offers no completion variants; the result is always an empty array.
   */
  @Override
  @NotNull
  public Object[] getVariants() {
    Object[] variants = new Object[0];
    if (variants == null) {
      @SuppressWarnings("ALL") final String message = String.format("@NotNull method %s.%s must not return null", "com/jetbrains/cidr/ContextFreeSymbolReference", "getVariants");
      throw new IllegalStateException(message);
    }
    return variants;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // Only symbol declarators can be targets; any other element gives false.
    if (element instanceof OCSymbolDeclarator) {
      return isReferenceToSymbol(((OCSymbolDeclarator)element).getSymbol());
    }
    return false;
  }

  protected boolean isReferenceToSymbol(OCSymbol symbol) {
    // Resolves again on every call and compares with isSameSymbol, so an unresolved reference
    // matches nothing.
    OCSymbol s = resolveToSymbol();
    return s != null && s.isSameSymbol(symbol);
  }

  @Override
  public PsiElement handleElementRename(String newElementName) {
    // A tag with no text elements is left unchanged, and an attribute value is renamed through its
    // parent attribute. The element itself is returned in every case.
    PsiElement element = getElement();
    if (element instanceof XmlTag) {
      XmlText[] textElements = ((XmlTag)getElement()).getValue().getTextElements();
      if (textElements.length > 0) {
        textElements[0].setValue(newElementName);
      }
    }
    else if (element instanceof XmlAttributeValue) {
      XmlAttribute attr = (XmlAttribute)element.getParent();
      attr.setValue(newElementName);
    }
    return getElement();
  }

  /**
   * Reads from the same two places handleElementRename writes to; returns null for any other
   * element or a tag with no text.
   */
  private String getElementText() {
    final PsiElement element = getElement();
    if (element instanceof XmlTag) {
      XmlText[] textElements = ((XmlTag)getElement()).getValue().getTextElements();
      if (textElements.length > 0) {
        return textElements[0].getValue();
      }
    }
    else if (element instanceof XmlAttributeValue) {
      return ((XmlAttributeValue)element).getValue();
    }
    return null;
  }

  public @Nullable String getSymbolName() {
    return getElementText();
  }

  @Override
  public PsiElement resolve() {
    OCSymbol symbol = resolveToSymbol();
    return symbol == null ? null : symbolToPsi(symbol);
  }

  /**
   * A definition is replaced by its associated symbol when one exists, then locateDefinition gives
   * the PSI target of the symbol that remains.
   */
  protected @Nullable PsiElement symbolToPsi(final @NotNull OCSymbol ocSymbol) {
    OCSymbol symbolToRet = ocSymbol;
    if (symbolToRet.isDefinition()) {
      OCSymbol associatedSymbol = symbolToRet.getAssociatedSymbol(getElement().getProject());
      if (associatedSymbol != null) {
        symbolToRet = associatedSymbol;
      }
    }

    return symbolToRet.locateDefinition(getElement().getProject());
  }

  @Override
  public PsiElement bindToSymbol(@NotNull OCSymbol symbol) {
    // Rebinding is unsupported; every call throws.
    throw new UnsupportedOperationException();
  }
}
