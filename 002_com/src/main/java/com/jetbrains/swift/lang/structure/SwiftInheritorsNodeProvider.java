/*
 * Supplies the inherited-member nodes for a Swift type in the structure view. For a type
 * declaration node it gathers all super declarations, skips Objective-C delegate symbols and takes
 * the structure children of each super's located definition. An ElementFilter, seeded with the
 * type's own children, decides which of those children are kept, so members already shown or
 * related by inheritance are dropped. Kept children are marked inherited, and any other kind of
 * node yields an empty list.
 */
package com.jetbrains.swift.lang.structure;

import com.intellij.ide.util.InheritedMembersNodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.search.SwiftDefinitionsSearch;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcDelegateSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInheritorsNodeProvider extends InheritedMembersNodeProvider {
  @NotNull
  @Override
  public Shortcut[] getShortcut() {
    // Reuses the shortcuts the active keymap assigns to the file structure popup action.
    return KeymapUtil.getActiveKeymapShortcuts("FileStructurePopup").getShortcuts();
  }

  @NotNull
  @Override
  public Collection<TreeElement> provideNodes(@NotNull final TreeElement node) {
    if (node instanceof SwiftStructureViewElement && ((SwiftStructureViewElement)node).getValue() instanceof SwiftTypeDeclaration) {
      final ElementFilter filter = new ElementFilter((SwiftStructureViewElement)node);
      final SwiftTypeDeclaration declaration = (SwiftTypeDeclaration)((SwiftStructureViewElement)node).getValue();
      final List<TreeElement> result = new ArrayList<>();
      // The order of the supers matters: when two supers offer the same named element, the first
      // one passed to the filter is kept.
      final Collection<SwiftTypeSymbol> supers = SwiftDefinitionsSearch.getAllSuperDeclarations(declaration).findAll();
      supers.forEach(symbol -> {
        if(symbol instanceof SwiftObjcDelegateSymbol) {
          return;
        }
        // A super whose definition cannot be located contributes nothing.
        final PsiElement superDeclaration = symbol.locateDefinition();
        if (superDeclaration != null) {
          for (final TreeElement treeElement : new SwiftStructureViewElement(superDeclaration, null).getChildren()) {
            if (treeElement instanceof SwiftStructureViewElement) {
              final SwiftStructureViewElement childElement = (SwiftStructureViewElement)treeElement;
              if (filter.add(childElement)) {
                childElement.setInherited(true);
                result.add(treeElement);
              }
            }
          }
        }
      });
      return result;
    }
    return Collections.emptyList();
  }

  /**
   * The unchecked cast assumes the element's value is a declarator of callable symbols, which
   * holds for the function elements it is called with. The symbol itself may be null.
   */
  @Nullable
  private static SwiftCallableSymbol getSymbol(@NotNull final SwiftStructureViewElement element) {
    final SwiftSymbolDeclarator<SwiftCallableSymbol> declarator = (SwiftSymbolDeclarator<SwiftCallableSymbol>)element.getValue();
    return declarator.getSwiftSymbol();
  }

  /**
   * Function elements are grouped by name so that same-named functions from different types can be
   * compared. Other elements are keyed by PSI class simple name plus name, so two elements of the
   * same class named "x" collide.
   */
  private static class ElementFilter {
    private final Set<String> myNamedElements;
    private final Map<String, List<SwiftCallableSymbol>> myFunctions;

    /**
     * Seeding with the type's own children makes inherited members that duplicate them get
     * rejected later. Own functions whose symbol is null are left out.
     */
    public ElementFilter(@NotNull final SwiftStructureViewElement element) {
      myNamedElements = new HashSet<>();
      myFunctions = new HashMap<>();

      for (TreeElement childElement : element.getChildren()) {
        if (childElement instanceof SwiftStructureViewFunctionElement) {
          final SwiftCallableSymbol symbol = getSymbol((SwiftStructureViewElement)childElement);
          if (symbol != null) {
            final String name = symbol.getName();
            List<SwiftCallableSymbol> symbols = myFunctions.get(name);
            if (symbols == null) {
              myFunctions.put(name, symbols = new ArrayList<>());
            }
            symbols.add(symbol);
          }
        }
        else if (childElement instanceof SwiftStructureViewElement) {
          addNamedElement((SwiftStructureViewElement)childElement);
        }
      }
    }

    /**
     * Returns true when the element should be shown, and records it so later supers are checked
     * against it.
     */
    public boolean add(@NotNull final SwiftStructureViewElement element) {
      if (element instanceof SwiftStructureViewFunctionElement) {
        final SwiftCallableSymbol baseSymbol = getSymbol(element);
        if (baseSymbol == null) {
          return false;
        }

        final String name = baseSymbol.getName();
        List<SwiftCallableSymbol> symbols = myFunctions.get(name);

        // The first function seen with this name is accepted at once.
        if (symbols == null) {
          myFunctions.put(name, symbols = new ArrayList<>());
          symbols.add(baseSymbol);
          return true;
        }

        SwiftTypeSymbol baseClass = baseSymbol.getContainingTypeSymbol();

        // Only recorded symbols from another containing type are compared. Overloads declared in
        // the same type therefore all pass, while a symbol that checkInheriting relates to one
        // already recorded is rejected.
        for (SwiftCallableSymbol implSymbol : symbols) {
          if (baseClass != implSymbol.getContainingTypeSymbol()) {
            if (SwiftSearchUtil.checkInheriting(baseSymbol, implSymbol)) {
              return false;
            }
          }
        }
        // Recording the accepted symbol lets later supers be compared against it as well.
        symbols.add(baseSymbol);
        return true;
      }
      else {
        return addNamedElement(element);
      }
    }

    private boolean addNamedElement(@NotNull final SwiftStructureViewElement element) {
      final SwiftNamedElement value = (SwiftNamedElement)element.getValue();
      // Set.add returns false for a duplicate key, which becomes the filter's answer. Elements of
      // different PSI classes that share a name both pass.
      return myNamedElements.add(value.getClass().getSimpleName() + "." + value.getName());
    }
  }
}
