/*
 * Maps a PSI element to a run scope for Objective-C unit tests, covering a whole file, a test
 * class or a single test method. findTestElement climbs from any element to the nearest file,
 * class declaration, method or macro call and narrows it to a test element. determineScope and
 * getFileFromElement turn such an element into a scope and a file. For classes and methods, both
 * go through getImplementation, so the class name and file come from the located implementation
 * when there is one, else from the declaration itself.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCClassDeclarationBase;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;

import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCUnitRunConfigurationProducer extends OCAbstractRunConfigurationProducer {
  @Nullable
  @Override
  protected Scope determineScope(PsiElement element) {
    if (element instanceof OCFile) {
      String classNames = collectTestClassNames((OCFile)element);
      // Null means the file has no top-level test class, so no scope is produced for it.
      if (classNames == null) {
        return null;
      }
      // A file scope names no single class; it gets a localized display name built from the file
      // name and the comma-joined test class names.
      return new Scope(null, null, AppCodeBundle.message("ocunit.defaultName.allTestsIn", ((OCFile)element).getName()), classNames);
    } else if (element instanceof OCClassDeclaration) {
      // The class name is read from the implementation when one is located, so the scope names the
      // implemented class rather than the declaration under the caret.
      final OCClassDeclarationBase implementation = getImplementation((OCClassDeclaration)element);
      return new Scope(implementation.getName(), null, null, null);
    } else if (element instanceof OCMethod) {
      final OCMethod method = (OCMethod)element;
      final OCClassDeclarationBase implementation = getImplementation(method.getContainingClass());
      // A method scope pairs the method name with the class name of its container's
      // implementation.
      return new Scope(implementation.getName(), method.getName(), null, null);
    } else {
      return null;
    }
  }

  @Nullable
  @Override
  protected VirtualFile getFileFromElement(PsiElement element) {
    VirtualFile virtualFile = null;
    if (element instanceof OCFile) {
      virtualFile = ((OCFile)element).getVirtualFile();
    } else if (element instanceof OCClassDeclaration) {
      // The implementation can live in a different file from the declaration, and that file is the
      // one returned.
      virtualFile = getImplementation((OCClassDeclaration)element).getContainingFile().getVirtualFile();
    } else if (element instanceof OCMethod) {
      virtualFile = getImplementation(((OCMethod)element).getContainingClass()).getContainingFile().getVirtualFile();
    }
    return virtualFile;
  }

  @Nullable
  @Override
  protected PsiElement findTestElement(@Nullable PsiElement el) {
    // Non-strict, so el itself counts when it is already one of these four types.
    PsiElement parent = PsiTreeUtil.getNonStrictParentOfType(el, OCFile.class, OCClassDeclaration.class, OCMethod.class, OCMacroCall.class);
    if (parent instanceof OCMacroCall) {
      // A macro call stands in for the class declared right after it; if no such sibling exists,
      // parent becomes null and the method returns null.
      parent = PsiTreeUtil.getNextSiblingOfType(parent, OCClassDeclaration.class);
    }
    if (parent instanceof OCFile) {
      return parent;
    }
    if (parent instanceof OCClassDeclaration) {
      final OCClassDeclaration decl = (OCClassDeclaration)parent;
      if (OCTestUtil.isTestClass(decl.getSymbol())) {
        return decl;
      }
    }
    else if (parent instanceof OCMethod) {
      OCMethod method = (OCMethod)parent;
      OCClassDeclaration classDecl = method.getContainingClass();
      if (OCTestUtil.isTestClass(classDecl.getSymbol())) {
        // A non-test method inside a test class falls back to the whole class as the target.
        return OCTestUtil.isTestMethod(method.getSymbol()) ? method : classDecl;
      }
    }
    return null;
  }

  @NotNull
  private static OCClassDeclarationBase getImplementation(@NotNull OCClassDeclaration classDecl) {
    // Each lookup step that yields null falls back to the given declaration, which is why this
    // method never returns null.
    final OCClassSymbol classSymbol = classDecl.getSymbol();
    if (classSymbol == null) {
      return classDecl;
    }
    final OCImplementationSymbol impl = classSymbol.getImplementation();
    if (impl == null) {
      return classDecl;
    }
    final OCClassDeclarationBase classImpl = impl.locateDefinition();
    return classImpl != null ? classImpl : classDecl;
  }

  @Nullable
  private static String collectTestClassNames(OCFile file) {
    // Only direct children of the file are examined; the result is null when there are none.
    final OCClassDeclaration[] declarations = PsiTreeUtil.getChildrenOfType(file, OCClassDeclaration.class);
    if (declarations == null) {
      return null;
    }
    final List<String> classNames = ContainerUtil.mapNotNull(
      declarations,
      new Function<OCClassDeclaration, String>() {
        @Override
        public String fun(OCClassDeclaration declaration) {
          return OCTestUtil.isTestClass(declaration.getSymbol()) ?
                 declaration.getName() :
                 null;
        }
      }
    );
    // Non-empty declarations that include no test class also yield null.
    if (classNames.isEmpty()) {
      return null;
    }
    // The LinkedHashSet drops repeats and keeps the order in which names were first seen, e.g.
    // ATests, BTests, ATests joins to "ATests,BTests".
    return StringUtil.join(new LinkedHashSet<String>(classNames), ",");
  }
}
