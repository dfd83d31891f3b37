// Stand-in for the host IDE API: modality of a UI event; the stand-in has no modal dialogs.
package com.intellij.openapi.application;

public final class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();

  private ModalityState() { }

  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  public static ModalityState current() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return NON_MODAL;
  }
}
