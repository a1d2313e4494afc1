// Stand-in for the IDE platform: the dialog of a create-file-from-template action: a name, the kinds (template and
// validator each) to choose from; OK checks the name with the chosen kind's validator (else the dialog's).
package com.intellij.ide.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.util.ui.FormBuilder;

import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class CreateFileFromTemplateDialog extends DialogWrapper {
  private final JTextField myNameField = new JTextField();
  private final TemplateKindCombo myKindCombo = new TemplateKindCombo();
  private final Map<String, InputValidator> myKindValidators = new HashMap<>();
  private InputValidator myValidator;
  private String myErrorText;

  private CreateFileFromTemplateDialog(Project project) {
    super(project);
  }

  public static Builder createDialog(Project project) {
    return new Builder(new CreateFileFromTemplateDialog(project));
  }

  @Override
  protected JComponent createCenterPanel() {
    return FormBuilder.createFormBuilder().addLabeledComponent("Name:", myNameField).addLabeledComponent("Kind:", myKindCombo).getPanel();
  }

  public String getEnteredName() {
    return myNameField.getText().trim();
  }

  public String getSelectedTemplateName() {
    return myKindCombo.getSelectedName();
  }

  public String getErrorText() {
    return myErrorText;
  }

  /**
   * Here the text is only stored for getErrorText, unlike the platform's DialogWrapper, which
   * shows it in the dialog.
   */
  @Override
  public void setErrorText(String text) {
    myErrorText = text;
  }

  @Override
  protected void doOKAction() {
    String name = getEnteredName();
    InputValidator validator = myKindValidators.getOrDefault(getSelectedTemplateName(), myValidator);
    if (validator != null && !validator.checkInput(name)) {
      setErrorText(validator instanceof InputValidatorEx ? ((InputValidatorEx)validator).getErrorText(name) : "Invalid name");
      return;
    }
    setErrorText(null);
    super.doOKAction();
  }

  /** Fills the dialog: title, validator, kinds. */
  public static class Builder {
    private final CreateFileFromTemplateDialog myDialog;

    Builder(CreateFileFromTemplateDialog dialog) {
      myDialog = dialog;
    }

    public Builder setTitle(String title) {
      myDialog.setTitle(title);
      return this;
    }

    public Builder setValidator(InputValidator validator) {
      myDialog.myValidator = validator;
      return this;
    }

    public Builder addKind(String kind, Icon icon, String templateName) {
      myDialog.myKindCombo.addItem(kind, icon, templateName);
      return this;
    }

    public Builder addKind(String kind, Icon icon, String templateName, InputValidator extraValidator) {
      addKind(kind, icon, templateName);
      if (extraValidator != null) myDialog.myKindValidators.put(templateName, extraValidator);
      return this;
    }

    /** Shows the dialog; the entered name and chosen template, or null when it was cancelled. */
    public String[] show() {
      myDialog.init();
      return myDialog.showAndGet() ? new String[]{myDialog.getEnteredName(), myDialog.getSelectedTemplateName()} : null;
    }
  }
}
