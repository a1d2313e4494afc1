/*
 * Classifies Search Everywhere results for Swift. Any Swift type symbol counts as a class, and any
 * Swift symbol counts as a symbol. A symbol reports the file that contains it and is drawn with a
 * navigation item renderer that is created once and then reused.
 */
package com.jetbrains.swift.search;

import com.intellij.ide.actions.SearchEverywhereClassifier;
import com.intellij.ide.util.NavigationItemListCellRenderer;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.awt.Component;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSearchEverywhereClassifier implements SearchEverywhereClassifier {

    /**
     * Created lazily on the first Swift symbol row, then reused for every later row.
     */
    private NavigationItemListCellRenderer myRenderer;

    @Override
    public boolean isClass(@Nullable Object o) {
        return o instanceof SwiftTypeSymbol;
    }

    @Override
    public boolean isSymbol(@Nullable Object o) {
        return o instanceof SwiftSymbol;
    }

    @Nullable
    @Override
    public VirtualFile getVirtualFile(@NotNull Object o) {
        // Values that are not Swift symbols have no file and yield null.
        return isSymbol(o) ? ((SwiftSymbol) o).getContainingFile() : null;
    }

    @Nullable
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (isSymbol(value)) {
            if (myRenderer == null) {
                myRenderer = new NavigationItemListCellRenderer();
            }
            return myRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

        // Null means this classifier produces no component for the value.
        return null;
    }
}
