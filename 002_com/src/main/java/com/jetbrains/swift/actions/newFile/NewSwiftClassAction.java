/*
 * Creates a Swift class, protocol, struct or enum file from a template. The dialog lists the
 * allowed declaration kinds in a combo box, and each kind is tied to a template name.
 * getFileTemplate reads the chosen template name back from the dialog held in myState, so it
 * depends on createDialog having built this class's dialog. After creation, selectResult places
 * the caret after the first named declaration in the new file.
 */
package com.jetbrains.swift.actions.newFile;

import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateFromTemplateAction;
import com.intellij.ide.actions.TemplateKindCombo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.psi.SwiftDeclarationKind;

import icons.CidrLangIcons;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewSwiftClassAction extends NewSwiftAction {

  public NewSwiftClassAction() {
    super(SwiftBundle.message("create.class.title"), SwiftBundle.message("create.class.description"));
  }

  @Nullable
  @Override
  protected String getFileTemplate(String generatedName) {
    // The cast only succeeds when createDialog produced a MyNewClassDialog. The result is a
    // template name such as "Swift Struct.swift".
    return ((MyNewClassDialog)myState.dialogPeer).getKindTemplate();
  }

  @NotNull
  @Override
  protected String getDefaultName() {
    return getDefaultClassPrefix();
  }

  @Override
  protected void selectResult(@NotNull IdeView view, @NotNull PsiFile[] results) {
    super.selectResult(view, results);

    // Searches the first created file, including the file element itself because strict is false,
    // for the first element that owns a name identifier. If none is found, the caret stays where
    // the base call left it.
    final PsiNameIdentifierOwner result = PsiTreeUtil.findChildOfType(results[0], PsiNameIdentifierOwner.class, false);
    if (result != null) {
      CreateFromTemplateAction.moveCaretAfterNameIdentifier(result);
    }
  }

  @NotNull
  @Override
  protected MyNewClassDialog createDialog(@NotNull String defaultName) {
    return new MyNewClassDialog(defaultName);
  }


  public class MyNewClassDialog extends CreateFileDialogBase {
    private final TemplateKindCombo myKindCombo = new TemplateKindCombo();
    private final LinkedHashSet<SwiftDeclarationKind> myKinds;

    public MyNewClassDialog(@NotNull String defaultName) {
      // This is the default kind set, kept in this order, so Class is added first and is selected
      // initially.
      this(ContainerUtil.newLinkedHashSet(SwiftDeclarationKind.classDeclaration, SwiftDeclarationKind.protocolDeclaration,
                                          SwiftDeclarationKind.structDeclaration, SwiftDeclarationKind.enumDeclaration), defaultName);
    }

    public MyNewClassDialog(@NotNull LinkedHashSet<SwiftDeclarationKind> kinds, @NotNull String defaultName) {
      // With exactly one kind, the title names that kind, capitalized from its descriptive text;
      // otherwise a generic title is used.
      super(NewSwiftClassAction.this, (kinds.size() == 1) ?
                                      SwiftBundle.message("create.type.dialog.title",
                                                       StringUtil.capitalize(kinds.iterator().next().getDescriptiveText())) :
                                      SwiftBundle.message("create.class.dialog.title"), defaultName, null);
      // An empty set would otherwise fail in fillKindCombo, where iterator().next() throws on an
      // empty set.
      assert !kinds.isEmpty();
      myKinds = kinds;
      fillKindCombo();
    }

    private void fillKindCombo() {
      for (SwiftDeclarationKind k : myKinds) {
        addComboItem(k);
      }
      // The first kind in insertion order becomes the initial choice.
      setSelectedKind(myKinds.iterator().next());
    }

    /**
     * Any other kind is ignored and adds no combo item.
     */
    private void addComboItem(@NotNull SwiftDeclarationKind kind) {
      switch (kind) {
        case classDeclaration:
          myKindCombo.addItem("Class", CidrLangIcons.CodeAssistantClass, "Swift Class.swift");
          break;
        case protocolDeclaration:
          myKindCombo.addItem("Protocol", CidrLangIcons.CodeAssistantProtocol, "Swift Protocol.swift");
          break;
        case structDeclaration:
          myKindCombo.addItem("Struct", CidrLangIcons.CodeAssistantStruct, "Swift Struct.swift");
          break;
        case enumDeclaration:
          myKindCombo.addItem("Enum", CidrLangIcons.CodeAssistantEnum, "Swift Enum.swift");
          break;
        default:
          break;
      }
    }

    /**
     * Selection is by template name, so these strings must match the ones added in addComboItem.
     * Any other kind leaves the selection unchanged.
     */
    public void setSelectedKind(SwiftDeclarationKind kind) {
      switch (kind) {
        case classDeclaration:
          myKindCombo.setSelectedName("Swift Class.swift");
          break;
        case protocolDeclaration:
          myKindCombo.setSelectedName("Swift Protocol.swift");
          break;
        case structDeclaration:
          myKindCombo.setSelectedName("Swift Struct.swift");
          break;
        case enumDeclaration:
          myKindCombo.setSelectedName("Swift Enum.swift");
          break;
      }
    }

    public String getKindTemplate() {
      return myKindCombo.getSelectedName();
    }

    @Override
    public void fillGenericControls(FormBuilder builder) {
      addNameField(builder, true);
      // With a single kind, the combo is not shown but still holds that kind's template, so
      // getKindTemplate still returns it. Otherwise the up and down keys in the name field are
      // wired to the combo.
      if (myKinds.size() > 1) {
        myKindCombo.registerUpDownHint(myNameField);
        builder.addLabeledComponent(SwiftBundle.message("create.field.kind"), myKindCombo);
      }
      addLocationField(builder, true);
    }
  }
}
