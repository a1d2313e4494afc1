// Stand-in for the IDE platform: a dialog of pages passed through with Next and ended with Finish. No screen: the
// host's user (DialogWrapper.setHostUser) presses the buttons (pressNext), the last page's Next is Finish (OK). A page
// that refuses to be left (CommitStepException) shows its message and stays.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractWizard<T extends Step> extends DialogWrapper {
  protected final List<T> mySteps = new ArrayList<>();
  protected int myCurrentStep;
  protected final JPanel myContentPanel = new JPanel(new CardLayout());

  public AbstractWizard(String title, Project project) {
    super(project, true);
    setTitle(title);
  }

  public void addStep(T step) {
    mySteps.add(step);
  }

  @Override
  protected void init() {
    for (T step : mySteps) {
      JComponent component = step.getComponent();
      if (component != null) myContentPanel.add(component, Integer.toString(mySteps.indexOf(step)));
    }
    super.init();
    myCurrentStep = 0;
    if (!mySteps.isEmpty()) updateStep();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myContentPanel;
  }

  public int getStepCount() { return mySteps.size(); }

  public int getCurrentStep() { return myCurrentStep; }

  protected boolean isLastStep() { return myCurrentStep >= mySteps.size() - 1; }

  /** The component of the page shown (asked again on entering a page, as the platform shows it). */
  protected JComponent getCurrentStepComponent() {
    return mySteps.get(myCurrentStep).getComponent();
  }

  /** Enters the current page: it is initialized and its component shown. */
  protected void updateStep() {
    T step = mySteps.get(myCurrentStep);
    step._init();
    JComponent component = step.getComponent();
    if (component != null && component.getParent() != myContentPanel) {
      myContentPanel.add(component, Integer.toString(myCurrentStep));
    }
    ((CardLayout)myContentPanel.getLayout()).show(myContentPanel, Integer.toString(myCurrentStep));
  }

  /** Next, or Finish on the last page. */
  protected void doNextAction() {
    try {
      if (isLastStep()) {
        if (!mySteps.isEmpty()) mySteps.get(myCurrentStep)._commit(true);
        doOKAction();
        return;
      }
      mySteps.get(myCurrentStep)._commit(false);
    }
    catch (CommitStepException e) {
      Messages.showErrorDialog(myContentPanel, e.getMessage());
      return;
    }
    myCurrentStep++;
    updateStep();
  }

  /** The host's user presses Next (Finish on the last page). */
  public void pressNext() {
    doNextAction();
  }

  protected String getHelpID() { return null; }
}
