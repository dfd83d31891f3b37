// Run before a response handler script on Rhino (after js-rhino-stdlib.js): `client`, `request` and `response` from
// `__args`; `__handler.result()` gives back what HttpClientRhinoResponseHandler reads. A JSON body is parsed, an XML body
// becomes a DOM document (each kept as text if it does not parse); a streamed body takes subscribers for its lines or messages.
var __handler = (function (args) {
  var state = __stdlib(args, args.requestElementsProvider);

  function header(name, all) {
    var values = [];
    for (var i = 0; i < args.headers.length; i++) {
      if (String(args.headers[i].getName()).toLowerCase() === String(name).toLowerCase()) values.push(String(args.headers[i].getValue()));
    }
    return all ? values : (values.length > 0 ? values[0] : null);
  }

  // A subscriber that calls client.exit() ends the script with the state it has reached.
  function subscriber(func) {
    return function (value, webSocket) {
      try {
        return func(value, webSocket);
      }
      catch (e) {
        if (e === state.EXIT) args.cancelable.accept(result());
        throw e;
      }
    };
  }

  function body() {
    if (args.isStreaming) {
      return {
        onEachLine: function (func, onFinish) { args.linesSubscriberConsumer.accept(subscriber(func), onFinish || function () {}); },
        onEachMessage: function (func, onFinish) { args.messagesSubscriberConsumer.accept(subscriber(func), onFinish || function () {}); },
      };
    }
    if (args.responseBody !== null && args.mimeType !== null && /xml$/i.test(String(args.mimeType))) {
      try {
        return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new org.xml.sax.InputSource(new java.io.StringReader(args.responseBody)));
      }
      catch (e) {
        return String(args.responseBody);
      }
    }
    if (args.responseBody === null || !args.isJson) return args.responseBody === null ? null : String(args.responseBody);
    try {
      return JSON.parse(String(args.responseBody));
    }
    catch (e) {
      return String(args.responseBody);
    }
  }

  function result() {
    return {global: {vars: state.globals}, tests: state.tests};
  }

  response = {
    status: args.statusCode,
    body: body(),
    contentType: {mimeType: args.mimeType === null ? null : String(args.mimeType), charset: args.charset === null ? null : String(args.charset)},
    headers: {
      valueOf: function (name) { return header(name, false); },
      valuesOf: function (name) { return header(name, true); },
    },
  };
  return {EXIT: state.EXIT, result: result};
})(__args);
