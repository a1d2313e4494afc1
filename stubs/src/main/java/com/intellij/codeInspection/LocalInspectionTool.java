// Stand-in for the IDE platform: an inspection run file by file; its visitor registers problems in a holder.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;

public abstract class LocalInspectionTool extends InspectionProfileEntry {
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitFile(PsiFile file) {
        ProblemDescriptor[] found = checkFile(file, holder.getManager(), isOnTheFly);
        if (found != null) for (ProblemDescriptor d : found) holder.registerProblem(d);
      }
    };
  }

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  public ProblemDescriptor[] checkFile(PsiFile file, InspectionManager manager, boolean isOnTheFly) {
    return null;
  }

  public void inspectionStarted(LocalInspectionToolSession session, boolean isOnTheFly) {
  }

  public void inspectionFinished(LocalInspectionToolSession session, ProblemsHolder problemsHolder) {
  }

  public String getID() {
    return getShortName();
  }

  /** Runs this inspection over every element of the file and returns the problems found. */
  public List<ProblemDescriptor> processFile(PsiFile file, boolean isOnTheFly) {
    ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, isOnTheFly);
    LocalInspectionToolSession session = new LocalInspectionToolSession(file, 0, file.getTextLength());
    inspectionStarted(session, isOnTheFly);
    PsiElementVisitor visitor = buildVisitor(holder, isOnTheFly, session);
    List<PsiElement> all = new ArrayList<>();
    collect(file, all);
    for (PsiElement e : all) e.accept(visitor);
    inspectionFinished(session, holder);
    return holder.getResults();
  }

  private static void collect(PsiElement e, List<PsiElement> out) {
    out.add(e);
    for (PsiElement c = e.getFirstChild(); c != null; c = c.getNextSibling()) collect(c, out);
  }
}
