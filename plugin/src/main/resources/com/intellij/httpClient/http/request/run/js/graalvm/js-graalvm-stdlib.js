// The plug-in's JavaScript library for handler scripts on GraalVM: `client` (global variables, log, tests,
// assertions, exit) and `request` (its variables, environment, headers, body and URL), over what the Kotlin side
// hands over in `__args`. `state()` gives back what the Kotlin side reads once the script has run.
const args = globalThis.__args;
const globals = new Map(Object.keys(args.global).map(name => [name, String(args.global[name])]));
const variables = new Map();
const tests = [];
let exited = false;

// Setting a variable to null or undefined removes it; any other value is kept as text.
function assign(map, name, value) {
  if (value === null || value === undefined) map.delete(String(name));
  else map.set(String(name), String(value));
}

// client.log prints an XML DOM value as markup, any other object as JSON, anything else as text.
function printable(value) {
  const kind = args.kind(value);
  if (kind !== null) return [value, kind];
  if (typeof value === "object" && value !== null) return [JSON.stringify(value, null, 2), "json"];
  return [String(value), "text"];
}

export const client = {
  global: {
    get: name => globals.get(String(name)) ?? null,
    set: (name, value) => assign(globals, name, value),
    isEmpty: () => globals.size === 0,
    clear: name => { globals.delete(String(name)); },
    clearAll: () => { globals.clear(); },
  },
  log: (...values) => { args.log(values.map(printable)); },
  test: (name, func) => { tests.push({name: String(name), func}); },
  assert: (condition, message) => {
    if (!condition) throw new Error(message ?? "Assertion failed");
  },
  // Ends the script; what it did so far counts as a run without error.
  exit: () => {
    exited = true;
    throw new Error("client.exit()");
  },
};

export function request(provider, headers) {
  const text = (raw, substituted) => ({getRaw: () => raw.getValue(), getSubstituted: () => substituted.getValue()});
  return {
    variables: {
      get: name => variables.get(String(name)) ?? provider.getSessionVariable(String(name)) ?? null,
      set: (name, value) => assign(variables, name, value),
    },
    environment: {get: name => provider.getEnvironmentVariable(String(name)) ?? null},
    headers,
    body: text(provider.getRawBody(), provider.getSubstitutedBody()),
    url: text(provider.getRawUrl(), provider.getSubstitutedUrl()),
  };
}

export function state() {
  return {globals: Object.fromEntries(globals), variables: Object.fromEntries(variables), tests, exited};
}
