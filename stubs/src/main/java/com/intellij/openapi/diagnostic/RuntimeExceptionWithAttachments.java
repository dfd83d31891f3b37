// Stand-in for the host IDE API: a runtime exception that carries diagnostic attachments (none here).
package com.intellij.openapi.diagnostic;

public class RuntimeExceptionWithAttachments extends RuntimeException {
  public RuntimeExceptionWithAttachments(String message) {
    super(message);
  }

  public RuntimeExceptionWithAttachments(String message, Throwable cause) {
    super(message, cause);
  }
}
