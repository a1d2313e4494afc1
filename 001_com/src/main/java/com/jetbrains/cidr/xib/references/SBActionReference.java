/*
 * Finds the class that owns an action named in a storyboard connection. The owner is the
 * customClass of the tag whose id equals the connection's destination, searched within the nearest
 * enclosing "objects" tag. Resolution is limited to methods.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.XmlRecursiveElementVisitor;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SBActionReference extends SBConnectionReference {
  public SBActionReference(PsiElement element) {
    super(element);
  }

  @Override
  public List<Class<? extends OCSymbol>> getResolveImage() {
    return ACTION_RESOLVE_IMAGE;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  @Nullable
  protected String whereToSearchMember() {
    // The element must be an attribute value whose attribute sits on the connection tag; the casts
    // assume this.
    final XmlTag connectionTag = ((XmlAttribute)((XmlAttributeValue)getElement()).getParent()).getParent();
    final String destination = connectionTag.getAttributeValue("destination");
    if (destination == null) return null;

    XmlTag tag = connectionTag;
    // Walks up from the connection tag itself to the nearest tag named "objects"; without one, no
    // class is returned.
    while (tag != null) {
      if (tag.getName().equals("objects")) break;
      tag = tag.getParentTag();
    }
    if (tag == null) return null;

    final Ref<String> result = new Ref<String>();
    // Searches depth first from the "objects" tag itself, and does not descend below a tag whose
    // id matches. A matching tag without customClass leaves any earlier result unchanged, and a
    // later match that has one overwrites it.
    tag.accept(new XmlRecursiveElementVisitor() {
      @Override
      public void visitXmlTag(XmlTag xmlTag) {
        final String id = xmlTag.getAttributeValue("id");
        if (destination.equals(id)) {
          final String className = xmlTag.getAttributeValue("customClass");
          if (className != null) {
            result.set(className);
          }
        } else {
          super.visitXmlTag(xmlTag);
        }
      }
    });
    return result.get();
  }
}
