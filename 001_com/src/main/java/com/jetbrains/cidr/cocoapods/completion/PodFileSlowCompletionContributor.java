/*
 * Offers pod names and versions as completions inside pod calls of a Podfile, using the list of
 * available pods that CocoaPods reports. The constructor registers four providers: name and
 * version completion, each for an argument that is a Ruby constant or a string literal. Each
 * provider fetches the pod list through getAvailablePodsSync. That method blocks the completion
 * thread until the list arrives over the application message bus or an error is reported, and the
 * provider adds no items when the list can't be had.
 */
package com.jetbrains.cidr.cocoapods.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.concurrency.AsyncFutureFactory;
import com.intellij.concurrency.AsyncFutureResult;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;
import com.jetbrains.cidr.cocoapods.PodDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class PodFileSlowCompletionContributor extends CocoaPodsCompletionContributorBase {

  public PodFileSlowCompletionContributor() {
    registerPodNameCompletions();
    registerPodVersionCompletions();
  }

  private void registerPodNameCompletions() {
    // For a constant argument the inserted name is wrapped in double quotes; inside a string
    // literal it is inserted bare.
    extendWithPodNames(1, RConstant.class, true);
    extendWithPodNames(1, RStringLiteral.class, false);
  }

  private void registerPodVersionCompletions() {
    extendPodVersions(RConstant.class, true);
    extendPodVersions(RStringLiteral.class, false);
  }

  private void extendPodVersions(@NotNull final Class<? extends RPsiElement> argClass, final boolean quote) {
    // Versions complete the second argument (index 1) of a pod call, one parent up from the
    // completion element.
    extendForPodFile(callArgCapture("pod", 1, 1, argClass),
                     new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        final List arguments = capturedCall(context).getArguments();
        // The pod name is taken from the first argument, so the lookup needs at least two
        // arguments.
        if (arguments.size() < 2) return;

        final PsiElement nameElement = (PsiElement)arguments.get(0);

        final String podName = RubyPsiUtil.getInstance().getElementText(nameElement);

        final Collection<PodDescriptor> pods = getAvailablePodsSync();
        if (pods == null) return;

        // Matching is exact and case-sensitive, so a name that differs in case, or one missing
        // from the list, yields no versions.
        final PodDescriptor pod = ContainerUtil.find(pods, new Condition<PodDescriptor>() {
          @Override
          public boolean value(PodDescriptor podDescriptor) {
            return podDescriptor.getName().equals(podName);
          }
        });
        if (pod == null) return;

        Collection<String> versions = pod.getVersions();
        for (String version : versions) {
          // For version 1.2.3 and a constant argument, the lookup string is "1.2.3" with the
          // quotes included.
          result.addElement(LookupElementBuilder.create(quote ? '"'+version+'"' : version));
        }
      }
    }
    );
  }

  private void extendWithPodNames(int depth, @NotNull final Class<? extends RPsiElement> argClass, final boolean quote) {
    extendForPodFile(callArgCapture("pod", depth, 0, argClass),
                     new CompletionProvider<CompletionParameters>() {
                       protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet resultSet) {
                         Collection<PodDescriptor> pods = getAvailablePodsSync();
                         if (pods == null) return;

                         // Case-insensitive matching lets lowercase typing still find pod names
                         // that start with capitals.
                         CompletionResultSet result = resultSet.caseInsensitive();
                         for (PodDescriptor pod : pods) {
                           String name = pod.getName();
                           if (quote) name = StringUtil.wrapWithDoubleQuote(name);
                           LookupElementBuilder builder = LookupElementBuilder.create(name);
                           // The first entry of getVersions is shown greyed as type text, and a
                           // pod with no versions shows none.
                           String version = ContainerUtil.getFirstItem(pod.getVersions());
                           if (version != null) builder = builder.withTypeText(version, true);
                           result.addElement(builder);
                         }
                       }
                     });
  }

  // Blocks until the pod list is known; returns null if loading failed or was interrupted.
  @Nullable
  public static Collection<PodDescriptor> getAvailablePodsSync() {
    final AsyncFutureResult<Collection<PodDescriptor>> result = AsyncFutureFactory.getInstance().createAsyncFutureResult();
    final MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();

    // The listener is subscribed before updateAvailablePods is called, so a result published
    // during that call reaches the future instead of being missed.
    connection.subscribe(CocoaPodsUtils.PODS_TOPIC, new CocoaPodsUtils.PodsListener() {
      @Override
      public void onUpdate(@NotNull Collection<PodDescriptor> pods) {
        result.set(pods);
      }

      @Override
      public void onUpdateError(@NotNull String errorMessage) {
        result.setException(new Exception(errorMessage));
      }
    });

    try {
      Collection<PodDescriptor> pods = CocoaPodsUtils.updateAvailablePods();
      // A non-null result means the list is already known, and no waiting is done.
      if (pods != null) return pods;

      while (true) {
        // Waiting in 100 ms slices with a cancellation check between them keeps completion
        // cancellable. checkCanceled throws rather than returning, and the finally block still
        // disconnects.
        ProgressManager.checkCanceled();
        try {
          return result.get(100, TimeUnit.MILLISECONDS);
        }
        catch (TimeoutException ignore) {
        }
      }
    }
    catch (InterruptedException ignore) {
    }
    catch (ExecutionException ignore) {
    }
    finally {
      // Disconnecting on every exit, including cancellation, keeps one listener per call from
      // staying on the bus.
      connection.disconnect();
    }

    return null;
  }
}
