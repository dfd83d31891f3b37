/*
 * Defines a visitor over the HTTP request PSI tree. Each visit method first rejects a null
 * element, then forwards it to the handler for a more general element kind, so overriding one
 * method also covers every narrower kind routed through it. Forwarding ends at visitElement of
 * PsiElementVisitor. Every HTTP kind reaches it through visitRequestCompositeElement, except the
 * request target, which goes through the injection-host handler instead. Each null check passes
 * its own index to the private reporter, which turns that index into a method name for the
 * exception message.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses override only the methods for the kinds they handle, and any kind left alone falls
 * through the chain. For example, visitQueryParameterKey goes straight to
 * visitRequestCompositeElement and then to visitElement.
 */
public class HttpVisitor extends PsiElementVisitor {
  /**
   * A null argument throws IllegalArgumentException before any forwarding happens. Index 0 has no
   * case of its own in the reporter, so its default branch supplies the method name.
   */
  public void visitMethod(@NotNull HttpMethod o) {
    if (o == null) {
      $$$reportNull$$$0(0);
    }
    visitRequestCompositeElement(o);
  }

  public void visitDifferenceFile(@NotNull HttpDifferenceFile o) {
    if (o == null) {
      $$$reportNull$$$0(1);
    }
    visitRequestCompositeElement(o);
  }

  /**
   * Dynamic and plain variables share visitVariableBase, so one override there covers both before
   * the call reaches visitRequestCompositeElement.
   */
  public void visitDynamicVariable(@NotNull HttpDynamicVariable o) {
    if (o == null) {
      $$$reportNull$$$0(2);
    }
    visitVariableBase(o);
  }

  public void visitFilePath(@NotNull HttpFilePath o) {
    if (o == null) {
      $$$reportNull$$$0(3);
    }
    visitRequestCompositeElement(o);
  }

  public void visitFragment(@NotNull HttpFragment o) {
    if (o == null) {
      $$$reportNull$$$0(4);
    }
    visitRequestCompositeElement(o);
  }

  public void visitHeaderField(@NotNull HttpHeaderField o) {
    if (o == null) {
      $$$reportNull$$$0(5);
    }
    visitRequestCompositeElement(o);
  }

  public void visitHeaderFieldName(@NotNull HttpHeaderFieldName o) {
    if (o == null) {
      $$$reportNull$$$0(6);
    }
    visitRequestCompositeElement(o);
  }

  public void visitHeaderFieldValue(@NotNull HttpHeaderFieldValue o) {
    if (o == null) {
      $$$reportNull$$$0(7);
    }
    visitRequestCompositeElement(o);
  }

  public void visitHost(@NotNull HttpHost o) {
    if (o == null) {
      $$$reportNull$$$0(8);
    }
    visitRequestCompositeElement(o);
  }

  /**
   * Input files and message bodies both pass through visitRequestMessage, one level above the
   * composite element handler.
   */
  public void visitInputFile(@NotNull HttpInputFile o) {
    if (o == null) {
      $$$reportNull$$$0(9);
    }
    visitRequestMessage(o);
  }

  public void visitMessageBody(@NotNull HttpMessageBody o) {
    if (o == null) {
      $$$reportNull$$$0(10);
    }
    visitRequestMessage(o);
  }

  public void visitMultipartField(@NotNull HttpMultipartField o) {
    if (o == null) {
      $$$reportNull$$$0(11);
    }
    visitRequestContentDescriptor(o);
  }

  /**
   * Multipart messages and message groups are handled as request bodies first, so a
   * visitRequestBody override sees them as well as plain bodies.
   */
  public void visitMultipartMessage(@NotNull HttpMultipartMessage o) {
    if (o == null) {
      $$$reportNull$$$0(12);
    }
    visitRequestBody(o);
  }

  public void visitOutputFile(@NotNull HttpOutputFile o) {
    if (o == null) {
      $$$reportNull$$$0(13);
    }
    visitRequestCompositeElement(o);
  }

  public void visitOutputFilePath(@NotNull HttpOutputFilePath o) {
    if (o == null) {
      $$$reportNull$$$0(14);
    }
    visitRequestCompositeElement(o);
  }

  public void visitPathAbsolute(@NotNull HttpPathAbsolute o) {
    if (o == null) {
      $$$reportNull$$$0(15);
    }
    visitRequestCompositeElement(o);
  }

  public void visitPort(@NotNull HttpPort o) {
    if (o == null) {
      $$$reportNull$$$0(16);
    }
    visitRequestCompositeElement(o);
  }

  public void visitQuery(@NotNull HttpQuery o) {
    if (o == null) {
      $$$reportNull$$$0(17);
    }
    visitRequestCompositeElement(o);
  }

  public void visitQueryParameter(@NotNull HttpQueryParameter o) {
    if (o == null) {
      $$$reportNull$$$0(18);
    }
    visitRequestCompositeElement(o);
  }

  public void visitQueryParameterKey(@NotNull HttpQueryParameterKey o) {
    if (o == null) {
      $$$reportNull$$$0(19);
    }
    visitRequestCompositeElement(o);
  }

  public void visitQueryParameterValue(@NotNull HttpQueryParameterValue o) {
    if (o == null) {
      $$$reportNull$$$0(20);
    }
    visitRequestCompositeElement(o);
  }

  /**
   * A request goes to visitRequestContentDescriptor, then visitRequestCompositeElement, then
   * visitElement. A multipart field takes the same first step.
   */
  public void visitRequest(@NotNull HttpRequest o) {
    if (o == null) {
      $$$reportNull$$$0(21);
    }
    visitRequestContentDescriptor(o);
  }

  public void visitRequestBlock(@NotNull HttpRequestBlock o) {
    if (o == null) {
      $$$reportNull$$$0(22);
    }
    visitRequestCompositeElement(o);
  }

  public void visitRequestBody(@NotNull HttpRequestBody o) {
    if (o == null) {
      $$$reportNull$$$0(23);
    }
    visitRequestCompositeElement(o);
  }

  public void visitRequestMessage(@NotNull HttpRequestMessage o) {
    if (o == null) {
      $$$reportNull$$$0(24);
    }
    visitRequestCompositeElement(o);
  }

  public void visitRequestMessageSeparator(@NotNull HttpRequestMessageSeparator o) {
    if (o == null) {
      $$$reportNull$$$0(25);
    }
    visitRequestCompositeElement(o);
  }

  public void visitRequestMessagesGroup(@NotNull HttpRequestMessagesGroup o) {
    if (o == null) {
      $$$reportNull$$$0(26);
    }
    visitRequestBody(o);
  }

  /**
   * Unlike every other kind here, a request target skips visitRequestCompositeElement and reaches
   * visitElement through visitPsiLanguageInjectionHost. A composite-element override therefore
   * does not see it.
   */
  public void visitRequestTarget(@NotNull HttpRequestTarget o) {
    if (o == null) {
      $$$reportNull$$$0(27);
    }
    visitPsiLanguageInjectionHost(o);
  }

  public void visitResponseHandler(@NotNull HttpResponseHandler o) {
    if (o == null) {
      $$$reportNull$$$0(28);
    }
    visitRequestCompositeElement(o);
  }

  public void visitResponseScript(@NotNull HttpResponseScript o) {
    if (o == null) {
      $$$reportNull$$$0(29);
    }
    visitRequestCompositeElement(o);
  }

  public void visitScheme(@NotNull HttpScheme o) {
    if (o == null) {
      $$$reportNull$$$0(30);
    }
    visitRequestCompositeElement(o);
  }

  public void visitScriptBody(@NotNull HttpScriptBody o) {
    if (o == null) {
      $$$reportNull$$$0(31);
    }
    visitRequestCompositeElement(o);
  }

  public void visitVariable(@NotNull HttpVariable o) {
    if (o == null) {
      $$$reportNull$$$0(32);
    }
    visitVariableBase(o);
  }

  public void visitWaitServerOption(@NotNull HttpWaitServerOption o) {
    if (o == null) {
      $$$reportNull$$$0(33);
    }
    visitRequestCompositeElement(o);
  }

  /**
   * Requests and multipart fields share this level. An override here that does not call super
   * stops both from reaching the composite handler.
   */
  public void visitRequestContentDescriptor(@NotNull HttpRequestContentDescriptor o) {
    if (o == null) {
      $$$reportNull$$$0(34);
    }
    visitRequestCompositeElement(o);
  }

  public void visitVariableBase(@NotNull HttpVariableBase o) {
    if (o == null) {
      $$$reportNull$$$0(35);
    }
    visitRequestCompositeElement(o);
  }

  /**
   * Typed on the platform interface PsiLanguageInjectionHost, so it forwards straight to
   * visitElement rather than to any HTTP-specific handler.
   */
  public void visitPsiLanguageInjectionHost(@NotNull PsiLanguageInjectionHost o) {
    if (o == null) {
      $$$reportNull$$$0(36);
    }
    visitElement(o);
  }

  /**
   * Every HTTP kind except the request target ends here, and calling super hands the element to
   * PsiElementVisitor.visitElement.
   */
  public void visitRequestCompositeElement(@NotNull HttpRequestCompositeElement o) {
    if (o == null) {
      $$$reportNull$$$0(37);
    }
    visitElement(o);
  }

  /**
   * Always throws. It fills in the parameter name 'o' and this class's slash-separated path, picks
   * the method name by index, formats the message and raises IllegalArgumentException. For
   * example, index 16 yields the message that parameter 'o' of
   * com/intellij/httpClient/http/request/psi/HttpVisitor.visitPort must not be null.
   */
  private static void $$$reportNull$$$0(int n) {
    String     t = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    final Object[] r = new Object[3];
    r[0] = "o";
    r[1] = "com/intellij/httpClient/http/request/psi/HttpVisitor";
    // Each case number matches the index passed by the null check in the method it names. A new
    // visit method needs its own index and a matching case here.
    switch (n){
      case 1: {
        r[2] = "visitDifferenceFile";
        break;
      }
      case 2: {
        r[2] = "visitDynamicVariable";
        break;
      }
      case 3: {
        r[2] = "visitFilePath";
        break;
      }
      case 4: {
        r[2] = "visitFragment";
        break;
      }
      case 5: {
        r[2] = "visitHeaderField";
        break;
      }
      case 6: {
        r[2] = "visitHeaderFieldName";
        break;
      }
      case 7: {
        r[2] = "visitHeaderFieldValue";
        break;
      }
      case 8: {
        r[2] = "visitHost";
        break;
      }
      case 9: {
        r[2] = "visitInputFile";
        break;
      }
      case 10: {
        r[2] = "visitMessageBody";
        break;
      }
      case 11: {
        r[2] = "visitMultipartField";
        break;
      }
      case 12: {
        r[2] = "visitMultipartMessage";
        break;
      }
      case 13: {
        r[2] = "visitOutputFile";
        break;
      }
      case 14: {
        r[2] = "visitOutputFilePath";
        break;
      }
      case 15: {
        r[2] = "visitPathAbsolute";
        break;
      }
      case 16: {
        r[2] = "visitPort";
        break;
      }
      case 17: {
        r[2] = "visitQuery";
        break;
      }
      case 18: {
        r[2] = "visitQueryParameter";
        break;
      }
      case 19: {
        r[2] = "visitQueryParameterKey";
        break;
      }
      case 20: {
        r[2] = "visitQueryParameterValue";
        break;
      }
      case 21: {
        r[2] = "visitRequest";
        break;
      }
      case 22: {
        r[2] = "visitRequestBlock";
        break;
      }
      case 23: {
        r[2] = "visitRequestBody";
        break;
      }
      case 24: {
        r[2] = "visitRequestMessage";
        break;
      }
      case 25: {
        r[2] = "visitRequestMessageSeparator";
        break;
      }
      case 26: {
        r[2] = "visitRequestMessagesGroup";
        break;
      }
      case 27: {
        r[2] = "visitRequestTarget";
        break;
      }
      case 28: {
        r[2] = "visitResponseHandler";
        break;
      }
      case 29: {
        r[2] = "visitResponseScript";
        break;
      }
      case 30: {
        r[2] = "visitScheme";
        break;
      }
      case 31: {
        r[2] = "visitScriptBody";
        break;
      }
      case 32: {
        r[2] = "visitVariable";
        break;
      }
      case 33: {
        r[2] = "visitWaitServerOption";
        break;
      }
      case 34: {
        r[2] = "visitRequestContentDescriptor";
        break;
      }
      case 35: {
        r[2] = "visitVariableBase";
        break;
      }
      case 36: {
        r[2] = "visitPsiLanguageInjectionHost";
        break;
      }
      case 37: {
        r[2] = "visitRequestCompositeElement";
        break;
      }
      // Index 0, from visitMethod, lands here, as does any index outside 1 to 37.
      default: {
        r[2] = "visitMethod";
        break;
      }
    }
    // String.format fills the three %s slots in order: parameter name, class path, method name.
    t = String.format(t, r);
    throw new IllegalArgumentException(t);
  }
}
