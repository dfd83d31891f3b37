// Stand-in for the host IDE API: a test-runner console. Test-runner service messages printed to it
// (`##teamcity[testStarted name='…']`) build the tree of its results view; a suite is printed as `Suite 'name'` when it
// starts, each finished test as `Test 'name' (location hint) passed` or `… failed: message`; any other text goes to its
// console as is.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMTRunnerConsoleView implements ConsoleView {
  private static final Pattern MESSAGE = Pattern.compile("##teamcity\\[(\\w+)((?: \\w+='(?:\\|.|[^'|])*')*)]");
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)='((?:\\|.|[^'|])*)'");

  private final ConsoleViewImpl myConsole;
  private final SMTestRunnerResultsForm myResultsViewer = new SMTestRunnerResultsForm();
  private SMTestProxy myCurrent = myResultsViewer.getRoot();

  public SMTRunnerConsoleView(@NotNull Project project) {
    myConsole = new ConsoleViewImpl(project, true);
  }

  public @NotNull ConsoleViewImpl getConsole() {
    return myConsole;
  }

  public @NotNull SMTestRunnerResultsForm getResultsViewer() {
    return myResultsViewer;
  }

  /**
   * Unlike the IDE, whose print only writes to the test output, this stub parses each printed line
   * as a service message itself.
   */
  @Override
  public synchronized void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    for (String line : text.split("(?<=\n)")) {
      Matcher matcher = MESSAGE.matcher(line.trim());
      if (matcher.matches()) onMessage(matcher.group(1), attributes(matcher.group(2)));
      else myConsole.print(line, contentType);
    }
  }

  private void onMessage(String name, Map<String, String> attributes) {
    String testName = attributes.getOrDefault("name", "");
    switch (name) {
      case "testSuiteStarted" -> {
        myConsole.print("Suite '" + testName + "'\n", ConsoleViewContentType.NORMAL_OUTPUT);
        myCurrent = new SMTestProxy(testName, myCurrent, attributes.get("locationHint"));
      }
      case "testStarted" -> myCurrent = new SMTestProxy(testName, myCurrent, attributes.get("locationHint"));
      case "testFailed" -> myCurrent.setTestFailed(attributes.getOrDefault("message", ""));
      case "testFinished" -> {
        String error = myCurrent.getErrorMessage();
        String location = myCurrent.getLocationUrl() == null ? "" : " (" + myCurrent.getLocationUrl() + ")";
        myConsole.print("Test '" + testName + "'" + location + (error == null ? " passed" : " failed: " + error) + "\n",
                        error == null ? ConsoleViewContentType.NORMAL_OUTPUT : ConsoleViewContentType.ERROR_OUTPUT);
        myCurrent = myCurrent.getParent();
      }
      case "testSuiteFinished" -> myCurrent = myCurrent.getParent();
      default -> { }
    }
  }

  private static Map<String, String> attributes(String text) {
    Map<String, String> result = new HashMap<>();
    Matcher matcher = ATTRIBUTE.matcher(text);
    while (matcher.find()) {
      result.put(matcher.group(1), unescape(matcher.group(2)));
    }
    return result;
  }

  private static String unescape(String value) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '|' && i + 1 < value.length()) {
        char next = value.charAt(++i);
        // Only |n and |r become control characters here; the service-message format also maps |x,
        // |l, |p and |0x codes to other characters, which this stub leaves as the character after
        // the bar.
        result.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }
}
