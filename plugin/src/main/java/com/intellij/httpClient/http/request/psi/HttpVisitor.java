/*
 * Routes visits of request-file PSI elements through fixed fallback chains. Each visit method here
 * only passes its argument to a more general visit method for a type that argument also has, and
 * every chain ends in visitRequestCompositeElement, which hands the element to
 * PsiElementVisitor.visitElement. A subclass overrides just the methods it needs. An override of a
 * general method such as visitRequestBody also receives the more specific elements routed to it,
 * unless the specific method is itself overridden without calling super.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class HttpVisitor extends PsiElementVisitor {

  /**
   * Goes straight to the root handler with no intermediate category, so only an override of this
   * method or of visitRequestCompositeElement sees methods.
   */
  public void visitMethod(@NotNull HttpMethod o) {
    visitRequestCompositeElement(o);
  }

  public void visitDifferenceFile(@NotNull HttpDifferenceFile o) {
    visitRequestCompositeElement(o);
  }

  /**
   * Dynamic and plain variables both fall back to visitVariableBase, so one override there covers
   * both kinds.
   */
  public void visitDynamicVariable(@NotNull HttpDynamicVariable o) {
    visitVariableBase(o);
  }

  public void visitDynamicVariableArg(@NotNull HttpDynamicVariableArg o) {
    visitRequestCompositeElement(o);
  }

  public void visitDynamicVariableArgs(@NotNull HttpDynamicVariableArgs o) {
    visitRequestCompositeElement(o);
  }

  public void visitDynamicVariableExpr(@NotNull HttpDynamicVariableExpr o) {
    visitRequestCompositeElement(o);
  }

  /**
   * References go to visitRequestNamedReferenceElement, not visitVariableBase, so a
   * visitVariableBase override does not see them.
   */
  public void visitDynamicVariableReference(@NotNull HttpDynamicVariableReference o) {
    visitRequestNamedReferenceElement(o);
  }

  public void visitExecutionBlock(@NotNull HttpExecutionBlock o) {
    visitRequestCompositeElement(o);
  }

  public void visitFilePath(@NotNull HttpFilePath o) {
    visitRequestCompositeElement(o);
  }

  public void visitFileVariable(@NotNull HttpFileVariable o) {
    visitRequestCompositeElement(o);
  }

  public void visitFileVariableName(@NotNull HttpFileVariableName o) {
    visitRequestCompositeElement(o);
  }

  public void visitFileVariableValue(@NotNull HttpFileVariableValue o) {
    visitRequestCompositeElement(o);
  }

  /**
   * A form body takes three hops: visitRequestBody, then visitRequestCompositeElement, then
   * visitElement.
   */
  public void visitFormUrlencodedBody(@NotNull HttpFormUrlencodedBody o) {
    visitRequestBody(o);
  }

  /**
   * Query and form parameters share visitKeyValueElement, but their keys and values skip it and go
   * straight to the root handler.
   */
  public void visitFormUrlencodedParameter(@NotNull HttpFormUrlencodedParameter o) {
    visitKeyValueElement(o);
  }

  public void visitFormUrlencodedParameterKey(@NotNull HttpFormUrlencodedParameterKey o) {
    visitRequestCompositeElement(o);
  }

  public void visitFormUrlencodedParameterValue(@NotNull HttpFormUrlencodedParameterValue o) {
    visitRequestCompositeElement(o);
  }

  public void visitFragment(@NotNull HttpFragment o) {
    visitRequestCompositeElement(o);
  }

  public void visitHeaderField(@NotNull HttpHeaderField o) {
    visitRequestCompositeElement(o);
  }

  public void visitHeaderFieldName(@NotNull HttpHeaderFieldName o) {
    visitRequestCompositeElement(o);
  }

  public void visitHeaderFieldValue(@NotNull HttpHeaderFieldValue o) {
    visitRequestCompositeElement(o);
  }

  public void visitHost(@NotNull HttpHost o) {
    visitRequestCompositeElement(o);
  }

  public void visitIncludeFilePath(@NotNull HttpIncludeFilePath o) {
    visitRequestCompositeElement(o);
  }

  /**
   * Input files and message bodies fall back to visitRequestMessage, not visitRequestBody, so a
   * visitRequestBody override misses them.
   */
  public void visitInputFile(@NotNull HttpInputFile o) {
    visitRequestMessage(o);
  }

  public void visitMessageBody(@NotNull HttpMessageBody o) {
    visitRequestMessage(o);
  }

  /**
   * Multipart fields share visitRequestContentDescriptor with whole requests.
   */
  public void visitMultipartField(@NotNull HttpMultipartField o) {
    visitRequestContentDescriptor(o);
  }

  public void visitMultipartMessage(@NotNull HttpMultipartMessage o) {
    visitRequestBody(o);
  }

  public void visitOutputFile(@NotNull HttpOutputFile o) {
    visitRequestCompositeElement(o);
  }

  public void visitOutputFilePath(@NotNull HttpOutputFilePath o) {
    visitRequestCompositeElement(o);
  }

  public void visitPathAbsolute(@NotNull HttpPathAbsolute o) {
    visitRequestCompositeElement(o);
  }

  public void visitPort(@NotNull HttpPort o) {
    visitRequestCompositeElement(o);
  }

  /**
   * Both handler kinds meet in visitHandlerScriptDescriptor, while the pre-request and response
   * scripts bypass it and go straight to the root handler.
   */
  public void visitPreRequestHandler(@NotNull HttpPreRequestHandler o) {
    visitHandlerScriptDescriptor(o);
  }

  public void visitPreRequestScript(@NotNull HttpPreRequestScript o) {
    visitRequestCompositeElement(o);
  }

  /**
   * A query reaches visitParametersList before the root handler, while its individual parameters
   * take the key-value route instead.
   */
  public void visitQuery(@NotNull HttpQuery o) {
    visitParametersList(o);
  }

  public void visitQueryParameter(@NotNull HttpQueryParameter o) {
    visitKeyValueElement(o);
  }

  public void visitQueryParameterKey(@NotNull HttpQueryParameterKey o) {
    visitRequestCompositeElement(o);
  }

  public void visitQueryParameterValue(@NotNull HttpQueryParameterValue o) {
    visitRequestCompositeElement(o);
  }

  public void visitRequest(@NotNull HttpRequest o) {
    visitRequestContentDescriptor(o);
  }

  public void visitRequestBlock(@NotNull HttpRequestBlock o) {
    visitRequestCompositeElement(o);
  }

  public void visitRequestBody(@NotNull HttpRequestBody o) {
    visitRequestCompositeElement(o);
  }

  public void visitRequestMessage(@NotNull HttpRequestMessage o) {
    visitRequestCompositeElement(o);
  }

  public void visitRequestMessageSeparator(@NotNull HttpRequestMessageSeparator o) {
    visitRequestCompositeElement(o);
  }

  /**
   * Message groups join form and multipart bodies under visitRequestBody.
   */
  public void visitRequestMessagesGroup(@NotNull HttpRequestMessagesGroup o) {
    visitRequestBody(o);
  }

  public void visitRequestTarget(@NotNull HttpRequestTarget o) {
    visitRequestCompositeElement(o);
  }

  public void visitResponseHandler(@NotNull HttpResponseHandler o) {
    visitHandlerScriptDescriptor(o);
  }

  public void visitResponseScript(@NotNull HttpResponseScript o) {
    visitRequestCompositeElement(o);
  }

  public void visitRunBlock(@NotNull HttpRunBlock o) {
    visitRequestCompositeElement(o);
  }

  public void visitScheme(@NotNull HttpScheme o) {
    visitRequestCompositeElement(o);
  }

  public void visitScriptBody(@NotNull HttpScriptBody o) {
    visitRequestCompositeElement(o);
  }

  public void visitVariable(@NotNull HttpVariable o) {
    visitVariableBase(o);
  }

  public void visitWaitServerOption(@NotNull HttpWaitServerOption o) {
    visitRequestCompositeElement(o);
  }

  /**
   * Category methods from here down have no subtype-specific caller of their own; each forwards
   * directly to visitRequestCompositeElement.
   */
  public void visitHandlerScriptDescriptor(@NotNull HttpHandlerScriptDescriptor o) {
    visitRequestCompositeElement(o);
  }

  public void visitKeyValueElement(@NotNull HttpKeyValueElement o) {
    visitRequestCompositeElement(o);
  }

  public void visitParametersList(@NotNull HttpParametersList o) {
    visitRequestCompositeElement(o);
  }

  public void visitRequestContentDescriptor(@NotNull HttpRequestContentDescriptor o) {
    visitRequestCompositeElement(o);
  }

  public void visitRequestNamedReferenceElement(@NotNull HttpRequestNamedReferenceElement o) {
    visitRequestCompositeElement(o);
  }

  public void visitVariableBase(@NotNull HttpVariableBase o) {
    visitRequestCompositeElement(o);
  }

  /**
   * Root of every chain in this class. An override here sees every element type listed above,
   * except where a more specific override skips its super call.
   */
  public void visitRequestCompositeElement(@NotNull HttpRequestCompositeElement o) {
    visitElement(o);
  }
}
