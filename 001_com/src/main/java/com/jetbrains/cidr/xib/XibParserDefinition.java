/*
 * Parses XIB files with the stock XML parser but wraps each resulting file as a XibFile.
 */
package com.jetbrains.cidr.xib;

import com.intellij.lang.xml.XMLParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

public class XibParserDefinition extends XMLParserDefinition {
    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        return new XibFile(viewProvider);
    }
}
