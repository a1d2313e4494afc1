/*
 * Defines XIB as a dialect of XML and, once when the singleton is built, binds it to the standard
 * XML highlighter, which the lazy factory creates on first use and then reuses.
 */
package com.jetbrains.cidr.xib;

import com.intellij.ide.highlighter.XmlFileHighlighter;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.SingleLazyInstanceSyntaxHighlighterFactory;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;

import org.jetbrains.annotations.NotNull;

public class XibLanguage extends XMLLanguage {
  public static XibLanguage INSTANCE = new XibLanguage();

  private XibLanguage() {
    super(XMLLanguage.INSTANCE, "XIB");

    SyntaxHighlighterFactory.LANGUAGE_FACTORY.addExplicitExtension(this, new SingleLazyInstanceSyntaxHighlighterFactory() {
      @NotNull
      @Override
      protected SyntaxHighlighter createHighlighter() {
        return new XmlFileHighlighter();
      }
    });
  }
}
