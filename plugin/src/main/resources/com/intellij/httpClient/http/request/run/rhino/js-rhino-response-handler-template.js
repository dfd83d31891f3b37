// The response handler script in the function its handler calls, `jsHandler()`, which returns what the script left.
function jsHandler() {
  try {
/*SCRIPT*/
  }
  // Rhino's conditional catch: any other error leaves with the stack of its own place.
  catch (e if e === __handler.EXIT) {
  }
  return __handler.result();
}
