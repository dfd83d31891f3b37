// Run before a pre-request script on Rhino (after js-rhino-stdlib.js): `client` and `request` from `__args`
// (logPrinter, elementsProvider, global); `__handler.result()` gives back what HttpClientPreScriptExecutor reads.
var __handler = (function (state) {
  return {
    EXIT: state.EXIT,
    result: function () { return {request: {variables: {vars: state.variables}}, client: {global: {vars: state.globals}}}; },
  };
})(__stdlib(__args, __args.elementsProvider));
