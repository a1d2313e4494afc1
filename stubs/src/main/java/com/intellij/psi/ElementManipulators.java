// Stand-in for the IDE platform: finds the manipulator of an element (plugin.xml lang.elementManipulator, by forClass) and applies it.
package com.intellij.psi;

import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public final class ElementManipulators {
  public static final String EP_NAME = "com.intellij.lang.elementManipulator";

  private ElementManipulators() {
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    // Takes the first registered bean whose forClass the element is an instance of, in
    // registration order; the platform looks the manipulator up along the element's class
    // hierarchy instead.
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans(EP_NAME)) {
      String forClass = bean.get("forClass");
      if (forClass == null) continue;
      try {
        Class<?> type = Class.forName(forClass, false, element.getClass().getClassLoader());
        if (type.isInstance(element)) return (ElementManipulator<T>)PluginRegistry.INSTANCE.instance(bean);
      }
      catch (ClassNotFoundException ignored) {
      }
    }
    return null;
  }

  public static <T extends PsiElement> ElementManipulator<T> getNotNullManipulator(T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IncorrectOperationException("No manipulator for " + element);
    return manipulator;
  }

  public static <T extends PsiElement> T handleContentChange(T element, String text) {
    return getNotNullManipulator(element).handleContentChange(element, text);
  }

  public static <T extends PsiElement> T handleContentChange(T element, TextRange range, String text) {
    return getNotNullManipulator(element).handleContentChange(element, range, text);
  }

  public static <T extends PsiElement> TextRange getValueTextRange(T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator != null) return manipulator.getRangeInElement(element);
    String text = element.getText();
    return new TextRange(0, text == null ? 0 : text.length());
  }

  public static String getValueText(PsiElement element) {
    return getValueTextRange(element).substring(element.getText());
  }
}
