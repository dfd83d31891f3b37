// Stand-in for the host IDE API: thrown when the progress a task runs under was cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
  }
}
