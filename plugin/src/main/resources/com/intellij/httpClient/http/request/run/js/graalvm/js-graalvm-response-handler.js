// Run before a response handler script: `client`, `request` and `response` as globals; `__result()` gives back what
// the script left. A JSON body is parsed (kept as text if it does not parse), an XML body comes as its DOM, a streamed body takes
// subscribers for its lines or messages.
import {client, request, state} from "js-graalvm-stdlib.js";

const args = globalThis.__args;
const headers = JSON.parse(args.responseHeaders);

function parsedBody() {
  if (args.isStreaming) {
    return {
      onEachLine: (func, onFinish) => { args.subscribe(true, func, onFinish); },
      onEachMessage: (func, onFinish) => { args.subscribe(false, func, onFinish); },
    };
  }
  if (!args.isJson || args.body === null) return args.body;
  try {
    return JSON.parse(args.body);
  }
  catch (e) {
    return args.body;
  }
}

globalThis.client = client;
globalThis.request = request(args.provider, args.headers);
globalThis.response = {
  status: args.status,
  body: parsedBody(),
  contentType: {mimeType: args.mimeType, charset: args.charset},
  headers: {
    valueOf: name => headers.find(([header]) => header.toLowerCase() === String(name).toLowerCase())?.[1] ?? null,
    valuesOf: name => headers.filter(([header]) => header.toLowerCase() === String(name).toLowerCase()).map(([, value]) => value),
  },
};
globalThis.__result = state;
