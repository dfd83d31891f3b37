// The plug-in's JavaScript library for handler scripts on Rhino: `__stdlib(args, provider)` sets up `client` (global
// variables, log, tests, assertions, exit) and `request` (its variables, environment, headers, body and URL over the
// request elements [provider]) from the handler's `__args`, and returns the state the handler reads back.
function __stdlib(args, provider) {
  var EXIT = {};
  var globals = {};
  var variables = {};
  var tests = {};

  function text(value) {
    return value === null || value === undefined ? null : String(value);
  }

  // Setting a variable to null or undefined removes it; any other value is kept as text.
  function assign(map, name, value) {
    if (value === null || value === undefined) delete map[String(name)];
    else map[String(name)] = String(value);
  }

  for (var i = 0; i < args.global.length; i++) globals[args.global[i][0]] = String(args.global[i][1]);

  var log = args.logPrinter;
  client = {
    global: {
      get: function (name) { return globals.hasOwnProperty(String(name)) ? globals[String(name)] : null; },
      set: function (name, value) { assign(globals, name, value); },
      isEmpty: function () { return Object.keys(globals).length === 0; },
      clear: function (name) { delete globals[String(name)]; },
      clearAll: function () { for (var name in globals) delete globals[name]; },
    },
    log: function () {
      log.accept(Array.prototype.map.call(arguments, function (value) {
        return typeof value === "object" && value !== null ? JSON.stringify(value, null, 2) : String(value);
      }).join(" "));
    },
    assert: function (condition, message) {
      if (!condition) throw new Error(message === undefined ? "Assertion failed" : message);
    },
    test: function (name, func) {
      // The exception keeps the script stack of this call: the test's place in the script.
      tests[String(name)] = {func: func, creationException: new Packages.org.mozilla.javascript.EvaluatorException("client.test")};
    },
    exit: function () { throw EXIT; },
  };

  var headers = [];
  for (var iterator = provider.getHeaders().getValue().iterator(); iterator.hasNext();) {
    (function (header) {
      headers.push({
        name: text(header.getName()),
        getRawValue: function () { return text(header.getRawValue().getValue()); },
        getSubstitutedValue: function () { return text(header.getSubstitutedValue().getValue()); },
      });
    })(iterator.next());
  }
  headers.getHeader = function (name) {
    return headers.filter(function (header) { return header.name !== null && header.name.toLowerCase() === String(name).toLowerCase(); })[0] || null;
  };

  request = {
    variables: {
      get: function (name) { return variables.hasOwnProperty(String(name)) ? variables[String(name)] : text(provider.getSessionVariable(String(name))); },
      set: function (name, value) { assign(variables, name, value); },
    },
    environment: {get: function (name) { return text(provider.getEnvironmentVariable(String(name))); }},
    headers: headers,
    body: {getRaw: function () { return text(provider.getRawBody().getValue()); }, getSubstituted: function () { return text(provider.getSubstitutedBody().getValue()); }},
    url: {getRaw: function () { return text(provider.getRawUrl().getValue()); }, getSubstituted: function () { return text(provider.getSubstitutedUrl().getValue()); }},
  };

  return {EXIT: EXIT, globals: globals, variables: variables, tests: tests};
}
