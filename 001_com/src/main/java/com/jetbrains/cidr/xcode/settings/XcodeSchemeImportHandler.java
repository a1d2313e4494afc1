/*
 * Lets the user import an Xcode color theme as an editor color scheme. performImport lists the
 * .dvtcolortheme files found in two theme folders, plus an "Other..." entry, preselects the theme
 * named in Xcode's settings, and shows the list as a popup under the parent component. A picked
 * file, or one chosen through the file chooser after "Other...", goes to importScheme.
 * importScheme reads it, registers the scheme and passes it to the consumer.
 */
package com.jetbrains.cidr.xcode.settings;

import com.intellij.application.options.colors.ImportHandler;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBList;
import com.intellij.util.Consumer;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.xcode.Xcode;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeSchemeImportHandler implements ImportHandler {
  /**
   * Folders are searched in list order, so themes from the first folder come before those from the
   * second in the popup.
   */
  private static final List<File> themeDirectories = Arrays.asList(
    Xcode.getInstance().getApplicationContentsSubFile("SharedFrameworks/DVTKit.framework/Versions/A/Resources/FontAndColorThemes"),
    OCPathManager.getUserLibrarySubFile("Developer/Xcode/UserData/FontAndColorThemes")
  );
  /**
   * Matches whole file names ending in .dvtcolortheme in any letter case; findFilesByMask uses it
   * to pick theme files in each folder.
   */
  private static final Pattern themeFilePattern = Pattern.compile(".*\\.dvtcolortheme", Pattern.CASE_INSENSITIVE);
  private static final String otherLabel = "Other...";

  @Override
  @NotNull
  public String getTitle() {
    return "Import from Xcode...";
  }

  /*
   * Returns a pair of values: a ListModel containing all discovered theme files, and an Integer
   * that points to selected theme file.
   */
  protected static Pair<DefaultListModel, Integer> buildListModel() {
    // Compared against full file names, extension included, to decide which entry to preselect.
    final String themeName = Xcode.getInstance().getSettings().getString("DVTFontAndColorCurrentTheme");

    Integer selectedIndex = null;
    final DefaultListModel model = new DefaultListModel();
    for (final File dir: themeDirectories) {
      for (final File file: FileUtil.findFilesByMask(themeFilePattern, dir)) {
        model.addElement(file);
        if (file.getName().equals(themeName)) {
          // The file was just appended, so its index is size minus one, e.g. 0 for the first
          // match. If several files share the name, the last one found wins; with no match the
          // index stays null and nothing is preselected.
          selectedIndex = model.getSize() - 1;
        }
      }
    }

    // Added after all files so the index recorded above still points at the right entry.
    model.addElement(otherLabel);
    return Pair.create(model, selectedIndex);
  }

  @Override
  public void performImport(@NotNull final Component parent, @Nullable final Consumer<EditorColorsScheme> consumer) {
    final Pair<DefaultListModel, Integer> pair = buildListModel();

    final JList list = new JBList(pair.first);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    final Runnable callback = new Runnable() {
      @Override
      public void run() {
        final Object value = list.getSelectedValue();
        // The identity check works because the model holds the very constant instance added in
        // buildListModel; every other entry is a File.
        if (value == otherLabel) {
          chooseThemeFile(consumer);
        }
        else {
          importScheme((File) value, consumer);
        }
      }
    };

    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Shows the label as is and each file by its bare name, e.g. Dusk.dvtcolortheme becomes
        // Dusk, since the model holds File objects rather than display text.
        return super.getListCellRendererComponent(
          list,
          (value instanceof String ? value : ((File) value).getName().replace(".dvtcolortheme", "")),
          index, isSelected, cellHasFocus
        );
      }
    });

    if (pair.second != null) {
      list.setSelectedIndex(pair.second);
    }

    JBPopupFactory.getInstance()
      .createListPopupBuilder(list)
      .setTitle("Select scheme")
      .setItemChoosenCallback(callback)
      .createPopup()
      .showUnderneathOf(parent);
  }

  private static void chooseThemeFile(final Consumer<EditorColorsScheme> consumer) {
    // Accepts single files only, and isFileSelectable further limits them to the dvtcolortheme
    // extension, compared ignoring case.
    final FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false) {
      @Override
      public boolean isFileSelectable(VirtualFile file) {
        return super.isFileSelectable(file) && "dvtcolortheme".equalsIgnoreCase(file.getExtension());
      }
    };

    descriptor.setDescription("Select an Xcode theme file to import (.dvtcolortheme)");
    FileChooser.chooseFiles(descriptor, null, null, new Consumer<List<VirtualFile>>() {
      public void consume(List<VirtualFile> files) {
        // Only the first chosen file is imported.
        importScheme(VfsUtilCore.virtualToIoFile(files.iterator().next()), consumer);
      }
    });
  }

  static void importScheme(@NotNull final File file, @Nullable final Consumer<EditorColorsScheme> consumer) {
    // A null result means the file could not be read as a scheme; then a warning is shown and
    // neither the manager nor the consumer is touched.
    final EditorColorsScheme scheme = new DVTColorThemeReader(file).readScheme();

    if (scheme == null) {
      Messages.showMessageDialog("Unable to import the scheme", "Import", Messages.getWarningIcon());
    }
    else {
      // The scheme is registered with the colors manager before the consumer, which may be null,
      // receives it.
      EditorColorsManager.getInstance().addColorsScheme(scheme);
      if (consumer != null) {
        consumer.consume(scheme);
      }
    }
  }
}
