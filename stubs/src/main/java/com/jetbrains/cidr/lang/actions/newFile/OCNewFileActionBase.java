// Stand-in for the C-family language engine: the base of the New File actions. The dialog (answered by the host's
// user) gives the name; an invalid name, or one whose file the folder holds, keeps it open with an error; the file of
// each name is made from the action's internal file template (FileTemplateManager) in the chosen directory, then the
// aux actions run on the created files, which are opened and selected.
package com.jetbrains.cidr.lang.actions.newFile;

import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.util.EditorHelper;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.lang.CidrLangBundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class OCNewFileActionBase<T extends OCNewFileActionBase.CreateFileDialogBase> extends AnAction {
  private final FileType myFileType;
  private final List<Consumer<PsiFile[]>> myAuxActions = new ArrayList<>();
  private State<T> myState;
  protected String mySelectedName;

  protected OCNewFileActionBase(FileType fileType, Supplier<String> title, Supplier<String> description, Icon icon) {
    super(title, description.get(), icon);
    myFileType = fileType;
  }

  /** The names of the files one action makes (the second may be null). */
  public static class NewFileNames {
    public final String first;
    public final String second;

    public NewFileNames(String first, String second) {
      this.first = first;
      this.second = second;
    }
  }

  /** What one run of the action works on: its project, directory and dialog. */
  public static class State<T> {
    public final Project project;
    public final PsiDirectory directory;
    public T dialogPeer;

    State(Project project, PsiDirectory directory) {
      this.project = project;
      this.directory = directory;
    }
  }

  protected NewFileNames getNewFileNames(String selectedName) {
    return new NewFileNames(selectedName + "." + myFileType.getDefaultExtension(), null);
  }

  /** The internal file template a file of that name is made from; null: an empty file. */
  protected abstract String getFileTemplate(String fileName);

  protected String getDefaultName() {
    return "";
  }

  /** The class prefix of the project (none here). */
  protected String getDefaultClassPrefix() {
    return "";
  }

  protected boolean isValidName(String inputString) {
    return true;
  }

  protected boolean isAvailable() {
    return true;
  }

  protected abstract T createDialog(String defaultName);

  protected State<T> getState() {
    return myState;
  }

  protected void addAuxAction(Consumer<PsiFile[]> action) {
    myAuxActions.add(action);
  }

  protected void openCreatedFiles(PsiFile[] createdElements) {
    for (PsiFile file : createdElements) EditorHelper.openInEditor(file);
  }

  protected void selectResult(IdeView view, PsiFile[] createdElements) {
    if (view != null && createdElements.length > 0) view.selectElement(createdElements[0]);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    PsiDirectory directory = view == null ? null : view.getOrChooseDirectory();
    if (e.getProject() == null || directory == null) return;
    PsiFile[] created = performAction(e.getProject(), directory, null, getDefaultName());
    if (created.length > 0) selectResult(view, created);
  }

  /** Shows the dialog with the name, then makes the files; the files made (none when the dialog is cancelled). */
  public PsiFile[] performAction(Project project, PsiDirectory directory, PsiFile contextFile, String name) {
    myState = new State<>(project, directory);
    T dialog = createDialog(name);
    myState.dialogPeer = dialog;
    dialog.prepare();
    if (!dialog.showAndGet()) return PsiFile.EMPTY_ARRAY;
    mySelectedName = dialog.getEnteredName();
    NewFileNames names = getNewFileNames(mySelectedName);
    List<PsiFile> created = new ArrayList<>();
    ApplicationManager.getApplication().runWriteAction(() -> {
      for (String fileName : new String[]{names.first, names.second}) {
        if (fileName == null) continue;
        if (directory.findFile(fileName) != null) throw new IllegalStateException("A file named " + fileName + " already exists");
        PsiFile file = createFile(directory, fileName, getFileTemplate(fileName));
        if (file != null) created.add(file);
      }
    });
    PsiFile[] result = created.toArray(PsiFile.EMPTY_ARRAY);
    for (Consumer<PsiFile[]> action : myAuxActions) action.accept(result);
    openCreatedFiles(result);
    return result;
  }

  private PsiFile createFile(PsiDirectory directory, String fileName, String templateName) {
    try {
      String text = "";
      if (templateName != null) {
        FileTemplateManager manager = FileTemplateManager.getInstance(directory.getProject());
        FileTemplate template = manager.getInternalTemplate(templateName);
        Properties properties = manager.getDefaultProperties();
        properties.setProperty("NAME", mySelectedName);
        properties.setProperty("FILE_NAME", fileName);
        text = template.getText(properties);
      }
      VirtualFile file = directory.getVirtualFile().findOrCreateChildData(this, fileName);
      Files.write(file.toNioPath(), text.getBytes(StandardCharsets.UTF_8));
      return PsiManager.getInstance(directory.getProject()).findFile(file);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** The dialog of the action: a name field and the controls the action adds; OK checks the name. */
  public abstract static class CreateFileDialogBase extends DialogWrapper {
    private final OCNewFileActionBase<?> myAction;
    protected final JTextField myNameField;
    private final PsiDirectory myLocation;
    private String myErrorText;

    protected CreateFileDialogBase(OCNewFileActionBase<?> action, String title, String defaultName, PsiDirectory location) {
      super(action.getState() == null ? null : action.getState().project);
      myAction = action;
      myNameField = new JTextField(defaultName);
      myLocation = location;
      setTitle(title);
    }

    final void prepare() {
      init();
    }

    @Override
    protected JComponent createCenterPanel() {
      FormBuilder builder = FormBuilder.createFormBuilder();
      fillGenericControls(builder);
      return builder.getPanel();
    }

    public void fillGenericControls(FormBuilder builder) {
      addNameField(builder, true);
      addLocationField(builder);
    }

    protected void addNameField(FormBuilder builder, boolean focus) {
      builder.addLabeledComponent("Name:", myNameField);
    }

    protected void addLocationField(FormBuilder builder) {
      PsiDirectory directory = myLocation != null ? myLocation : myAction.getState() == null ? null : myAction.getState().directory;
      if (directory != null) builder.addLabeledComponent("Location:", new JLabel(directory.getVirtualFile().getPath()));
    }

    public String getEnteredName() {
      return myNameField.getText().trim();
    }

    private DialogWrapperFacade myWrapper;
    private PsiDirectory mySelectedDir;
    private final JTextField myLocationField = new JTextField();
    private boolean myLocationWasManuallyChanged;

    /** The dialog this one is shown inside (OK state and errors go to it). */
    public void setWrapper(DialogWrapperFacade wrapper) {
      myWrapper = wrapper;
    }

    public PsiDirectory getSelectedDir() {
      return mySelectedDir != null ? mySelectedDir : myLocation;
    }

    public void setSelectedDir(PsiDirectory dir) {
      mySelectedDir = dir;
      if (dir != null) myLocationField.setText(dir.getVirtualFile().getPath());
    }

    public JTextField getLocationField() {
      return myLocationField;
    }

    public boolean isLocationWasManuallyChanged() {
      return myLocationWasManuallyChanged;
    }

    public void setLocationWasManuallyChanged(boolean changed) {
      myLocationWasManuallyChanged = changed;
    }

    /** Enables OK (in the wrapping dialog where there is one) while the entered name is valid. */
    public void validateOkAction() {
      boolean valid = myAction.isValidName(getEnteredName());
      if (myWrapper != null) myWrapper.setOKEnabled(valid);
      else setOKActionEnabled(valid);
    }

    /** Whether OK may close the dialog: the entered name is valid and names no file the folder holds; else the error is shown. */
    public boolean checkCanDoOKAction() {
      String error = refusal(getEnteredName());
      setErrorText(error);
      if (myWrapper != null) myWrapper.setErrorMessage(error);
      return error == null;
    }

    /** Why the name is refused (invalid, or a file it makes already stands in the folder), or null. */
    private String refusal(String name) {
      if (!myAction.isValidName(name)) return CidrLangBundle.message("create.error.invalid.name", name);
      PsiDirectory directory = getSelectedDir() != null ? getSelectedDir() : myAction.getState() == null ? null : myAction.getState().directory;
      NewFileNames names = myAction.getNewFileNames(name);
      for (String fileName : new String[]{names.first, names.second}) {
        if (directory != null && fileName != null && directory.findFile(fileName) != null) return CidrLangBundle.message("create.error.file.exists", fileName);
      }
      return null;
    }

    /** The error the last OK showed (an invalid name, an existing file's), or null. */
    public String getErrorText() {
      return myErrorText;
    }

    @Override
    public void setErrorText(String text) {
      myErrorText = text;
    }

    @Override
    protected void doOKAction() {
      setErrorText(refusal(getEnteredName()));
      if (getErrorText() == null) super.doOKAction();
    }
  }
}
