// Run before a pre-request script: `client` and `request` as globals; `__result()` gives back what the script left.
import {client, request, state} from "js-graalvm-stdlib.js";

globalThis.client = client;
globalThis.request = request(__args.provider, __args.headers);
globalThis.__result = state;
