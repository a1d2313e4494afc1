// Stand-in for the IDE platform: a dialog of pages passed through with Next and ended with Finish. No screen: the
// host's user (DialogWrapper.setHostUser) presses the buttons (pressNext), the last page's Next is Finish (OK).
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractWizard<T extends Step> extends DialogWrapper {
  protected final List<T> mySteps = new ArrayList<>();
  protected int myCurrentStep;

  public AbstractWizard(String title, Project project) {
    super(project, true);
    setTitle(title);
  }

  public void addStep(T step) {
    mySteps.add(step);
  }

  @Override
  protected void init() {
    super.init();
    myCurrentStep = 0;
    if (!mySteps.isEmpty()) mySteps.get(0)._init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new CardLayout());
    for (T step : mySteps) {
      JComponent component = step.getComponent();
      if (component != null) panel.add(component);
    }
    return panel;
  }

  public int getStepCount() { return mySteps.size(); }

  public int getCurrentStep() { return myCurrentStep; }

  protected boolean isLastStep() { return myCurrentStep >= mySteps.size() - 1; }

  /** Next, or Finish on the last page. */
  protected void doNextAction() {
    if (isLastStep()) {
      if (!mySteps.isEmpty()) mySteps.get(myCurrentStep)._commit(true);
      doOKAction();
      return;
    }
    mySteps.get(myCurrentStep)._commit(false);
    myCurrentStep++;
    mySteps.get(myCurrentStep)._init();
  }

  /** The host's user presses Next (Finish on the last page). */
  public void pressNext() {
    doNextAction();
  }

  protected String getHelpID() { return null; }
}
