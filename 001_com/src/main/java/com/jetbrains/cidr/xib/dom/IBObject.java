/*
 * The base DOM element for XIB objects: it finds children by their key attribute, reads their
 * first text node and turns it into ints or strings. PSI reference lookup climbs the DOM parents
 * until some subclass returns a reference, and helpers walk up to a typed ancestor or collect
 * children of a given type.
 */
package com.jetbrains.cidr.xib.dom;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class IBObject extends IBDomElement {
  /**
   * Sentinel returned by the int readers when the keyed child is absent, so callers compare
   * against it instead of null.
   */
  public static final int INT_NOT_FOUND = Integer.MAX_VALUE;

  @Attribute("class")
  public abstract GenericAttributeValue<String> getIBClass();

  public abstract GenericAttributeValue<Integer> getId();

  public abstract GenericAttributeValue<String> getKey();

  protected PsiElement getChildValueWithKey(String name) {
    XmlTag tag = findTagWithKeyAttribute(name);

    if (tag != null) {
      XmlText[] textElements = tag.getValue().getTextElements();
      if (textElements.length > 0) {
        return textElements[0];
      }
    }
    return null;
  }

  /**
   * Only direct children are searched, and the first whose key matches wins; null when none does.
   */
  protected XmlTag findTagWithKeyAttribute(String keyAttr) {
    XmlTag[] subTags = getXmlTag().getSubTags();
    XmlTag tag = null;
    for (XmlTag subTag : subTags) {
      if (keyAttr.equals(subTag.getAttributeValue("key"))) {
        tag = subTag;
        break;
      }
    }
    return tag;
  }

  protected int getChildIntValueForKey(String name) {
    PsiElement element = getChildValueWithKey(name);
    // Text that isn't a plain integer throws NumberFormatException.
    return element != null ? Integer.parseInt(element.getText()) : INT_NOT_FOUND;
  }

  @Override
  public void registerExtensions(DomExtensionsRegistrar registrar) {
    super.registerExtensions(registrar);
    registrar.registerCollectionChildrenExtension(new XmlName("string"), IBString.class);
  }


  @Nullable
  public PsiReference getPsiReference(PsiElement context) {
    DomElement parent = getParent();
    // The base has no reference of its own, so it defers up the chain; the walk ends with null at
    // the first parent that isn't an IBObject.
    return parent instanceof IBObject ? ((IBObject)parent).getPsiReference(context) : null;
  }


  protected boolean check(PsiElement context, PsiElement element) {
    if (!(context instanceof XmlTag) || element == null) {
      return false;
    }
    else {
      XmlText[] textElements = ((XmlTag)context).getValue().getTextElements();
      if (textElements.length > 0) {
        // Matches by text only: a context tag with text "Foo" matches any element whose text is
        // exactly "Foo".
        return textElements[0].getText().equals(element.getText());
      }
    }
    return false;
  }

  @Nullable
  public <T extends IBObject> T findAncestor(Class<T> aClass) {
    DomElement parent = getParent();
    while (parent instanceof IBObject) {
      if (aClass.isInstance(parent)) return (T)parent;
      parent = parent.getParent();
    }
    return null;
  }

  public <T> List<T> gatherChildrenOfType(final Class<? extends T> aClass) {
    final List<T> res = new ArrayList<>();
    acceptChildren(new DomElementVisitor() {
      @Override
      public void visitDomElement(DomElement element) {
        if (aClass.isInstance(element)) {
          res.add((T)element);
        }
      }
    });
    return res;
  }
}
