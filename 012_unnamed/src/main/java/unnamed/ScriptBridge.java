/*
 * Binds a parsed page tree to the script runtime. The constructor indexes elements by their id
 * attribute and reads two page flags. parseScript collects script functions from an inline script
 * and from an optional remote script, and getFunction resolves a name against those functions
 * before a static table of built-ins. Elements are found either through the index (getElementById)
 * or by a full recursive walk (findElement). close runs the text that came before the inline
 * script's functions and marks the page loaded.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ScriptBridge {
 /**
  * Built-in functions keyed by call name, including the trailing "()", shared by every bridge;
  * each key holds one instance that is reused across calls.
  */
 private static Hashtable functions = new Hashtable();

 private ScriptEngine page = null;
 private String headScript = null;
 /**
  * Filled only from direct page children and from the children of head entries of types 65 and 31,
  * so deeper elements can be found only through findElement.
  */
 private Hashtable elementsById = new Hashtable();
 /**
  * Functions parsed from script text; they are consulted before the built-ins, so a script
  * function with a built-in's name shadows it.
  */
 private Hashtable customFunctions = new Hashtable();
 public boolean autoStart;
 public boolean enabled = true;
 public boolean loaded;

 static {
  // Registered once when the class loads. mapZoom() and mapZoomLevel() get separate
  // MapZoomFunction instances, and platformRequest() maps to a plain Function built with false.
  functions.put("showPopup()", new ShowPopupFunction());
  functions.put("hidePopup()", new HidePopupFunction());
  functions.put("isPopupVisible()", new IsPopupVisibleFunction());
  functions.put("back()", new BackCommand());
  functions.put("screenWidth()", new ScreenWidthFunction());
  functions.put("screenHeight()", new ScreenHeightFunction());
  functions.put("alert()", new AlertFunction());
  functions.put("home()", new HomeFunction());
  functions.put("call()", new CallFunction());
  functions.put("save()", new SaveFunction());
  functions.put("load()", new LoadFunction());
  functions.put("eval()", new EvalFunction());
  functions.put("refresh()", new RefreshFunction());
  functions.put("select()", new SelectCommand());
  functions.put("exit()", new ExitCommand());
  functions.put("delete()", new DeleteFunction());
  functions.put("clean()", new CleanFunction());
  functions.put("timeZone()", new TimeZoneFunction());
  functions.put("deviceDescription()", new DeviceDescriptionFunction());
  functions.put("carrier()", new CarrierFunction());
  functions.put("time()", new TimeFunction());
  functions.put("mapZoom()", new MapZoomFunction());
  functions.put("mapZoomVisible()", new MapZoomVisibleFunction());
  functions.put("mapZoomLevel()", new MapZoomFunction());
  functions.put("setFocus()", new SetFocusFunction());
  functions.put("snapShot()", new SnapShotFunction());
  functions.put("clearSnapShot()", new ClearSnapshotCommand());
  functions.put("getSnapShot()", new GetSnapshotCommand());
  functions.put("pause()", new PauseCommand());
  functions.put("loadAudio()", new LoadAudioFunction());
  functions.put("loadImage()", new LoadImageFunction());
  functions.put("removeImage()", new RemoveImageFunction());
  functions.put("getScrollCoord()", new GetScrollCoordFunction());
  functions.put("setScrollCoord()", new SetScrollCoordFunction());
  functions.put("getAddressBook()", new GetAddressBookCommand());
  functions.put("playAudio()", new PlayAudioFunction());
  functions.put("transparencyOn()", new TransparencyOnFunction());
  functions.put("transparencyOff()", new TransparencyOffFunction());
  functions.put("addTrigger()", new AddTriggerFunction());
  functions
          .put("platformRequest()", new Function(false));
  functions.put("sleep()", new SleepFunction());
  functions.put("parseInt()", new ParseIntFunction());
  functions.put("href()", new HrefFunction());
  functions.put("gpsStart()", new GpsStartCommand());
  functions.put("gpsStop()", new GpsStopFunction());
  functions.put("invoke()", new InvokeFunction());
  functions.put("isLandscape()", new IsLandscapeFunction());
  functions.put("setGpsDelay()", new SetGpsDelayFunction());
  functions.put("beep()", new BeepFunction());
  functions.put("getDeviceInfo()", new GetDeviceInfoFunction());
 }

 /*
  * Utility function to know if this document has the specific type.
  */
 public final boolean hasType(int type) {
  // Returns false when no page is set instead of failing.
  if (page != null && page.type == type)
   return true;
  return false;
 }

 /**
  * Requires a page; the body is looked up by type 67 on each call rather than cached.
  */
 public final ScriptEngine getBodyElement() {
  return page.findChildByType(67);
 }

 public final ScriptEngine getHeadElement() {
  return page.findChildByType(11);
 }

 /**
  * Rebuilds the id index from the current page. autoStart and enabled are not reset, because
  * setPage only ever sets them to true and to false respectively.
  */
 public final void reset() {
  elementsById.clear();
  setPage(page);
 }

 /**
  * Adds each direct child that carries an id to the index; a later element with the same id
  * replaces the earlier one in the Hashtable.
  */
 private void indexElements(Vector children) {
  for (int i = 0; i < children.size(); i++) {
   ScriptEngine child = (ScriptEngine) children.elementAt(i);
   FocusState id = child.findChild(39); // id attribute
   if (id != null) {
    elementsById.put(id.value, child);
   }
  }
 }

 /**
  * Depth-first search over the whole tree, unlike getElementById, so it also finds elements that
  * were never indexed; its cost grows with the size of the tree.
  */
 public final ScriptEngine findElement(String id) {
  return searchElement(id, page.children);
 }

 /**
  * Runs the text that preceded the first function in the inline script, marks the page loaded and
  * asks the application to refresh; parseScript must run first for headScript to be set.
  */
 public final void close() {
  ScriptEngine.closeScript(headScript);
  loaded = true;
  Application.current().refresh();
 }

 /**
  * Checks each child's own id, then descends into that child's subtree before moving on to the
  * next sibling, so the first match in document order wins. Returns null when children is null or
  * nothing matches.
  */
 private ScriptEngine searchElement(String id, Vector children) {
  ScriptEngine element = null;
  if (children != null) {
   for (int i = 0; i < children.size(); i++) {
    element = (ScriptEngine) children.elementAt(i);
    FocusState foundId = element.findChild(39); // id attribute
    if (foundId != null && foundId.value.equals(id)) {
     return element;
    } else {
     element = searchElement(id, element.children);
     if ( element != null ) {
      return element;
     }
    }
   }
  }
  return null;
 }

 /**
  * Looks only in the index built by setPage, so ids outside the indexed levels give null.
  */
 public final ScriptEngine getElementById(String id) {
  if (elementsById != null) {
   return (ScriptEngine) elementsById.get(id);
  } else {
   return null;
  }
 }

 public final Function getFunction(String name) {
  Function fun = (Function) customFunctions.get(name);
  if (fun == null) {
   return (Function) functions.get(name);
  } else
   return fun;
 }

 /**
  * Stores the page and indexes it: first the top-level children that have an id, then the children
  * of head entries typed 65 or 31. Other head entries are skipped.
  */
 private void setPage(ScriptEngine p) {
  page = p;
  Vector children = page.children;
  for (int i = 0; i < children.size(); i++) {
   ScriptEngine child = (ScriptEngine) children.elementAt(i);
   FocusState foundId = child.findChild(39); // id attribute
   if (foundId != null) {
    elementsById.put(foundId.value, child);
   }
  }
  if (getHeadElement() != null) { // it may be null
   Vector headChildren = getHeadElement().children;
   for (int i = 0; i < headChildren.size(); i++) {
    ScriptEngine child = (ScriptEngine) headChildren.elementAt(i);
    if (child.type == 65) {
     Vector grandchildren = child.children;
     if (grandchildren != null) {
      indexElements(grandchildren);
     }
    } else if (child.type == 31) {
     Vector grandchildren = child.children;
     if (grandchildren != null) {
      indexElements(grandchildren);
     }
    }
   }
  }

  // Both flags are matched case-insensitively: attribute 16 equal to "true" turns autoStart on,
  // and attribute 77 equal to "false" turns enabled off.
  FocusState croot = page.findChild(16);
  if (croot != null && croot.value.toLowerCase().equals("true")) {
   autoStart = true;
  }

  FocusState disabled = page.findChild(77);
  if (disabled != null && disabled.value.toLowerCase().equals("false")) {
   enabled = false;
  }
 }

 public ScriptBridge(ScriptEngine p) {
  setPage(p);
 }

 public final void parseScript() {
  // ScriptEngine.prepare is called before either script is touched.
  ScriptEngine.prepare();
  ScriptEngine script = page.findChildByType(70);
  if (script != null) {
   // Parse the head script
   String headBody = script.source;
   if (headBody != null) {
    headBody = ScriptEngine.normalize(headBody);
    // Everything before the first "function" keyword becomes headScript, which close runs later.
    // With no keyword, the whole body becomes headScript and the function part is empty, which
    // parseFunctions treats as nothing to do. For example, "x=1;function f(a){...}" gives the
    // headScript "x=1;".
    int funBegin = headBody.indexOf("function");
    if (funBegin < 0)
     funBegin = headBody.length();
    headScript = headBody.substring(0, funBegin);
    parseFunctions(headBody.substring(funBegin, headBody.length()));
   }
  }
  // Parse the included script
  ScriptEngine remoteScript = page.findChildByType(71);
  if (remoteScript != null) {
   FocusState remoteUrl = remoteScript.findChild(76);
   if (remoteUrl != null) {
    NavigationRequest nav = new NavigationRequest(remoteUrl.value, null,
            false, false, false);
    // The bytes are looked up in ResourceCache first and then in the FocusState store. They are
    // fetched through the navigation request only when neither has them, and a fetched result is
    // kept in the store.
    byte[] plainBytes = ResourceCache.get(nav.getUrl());
    if (plainBytes == null) {
     final FocusState document = FocusState.getInstance();
     if (!document.contains(nav.getUrl())) {
      plainBytes = nav.fetch();
      if (plainBytes != null) {
       document.put(nav.getUrl(), plainBytes);
      }
     } else {
      plainBytes = document.get(nav.getUrl());
     }
    }
    if (plainBytes != null) {
     String scriptBody = ScriptEngine.getCompiler().compile(plainBytes).source;
     // Put the resource in the cache
     ResourceCache.put(nav.getUrl(), plainBytes);
     if (scriptBody != null) {
      scriptBody = ScriptEngine.normalize(scriptBody);
      parseFunctions(scriptBody);
     }
    }
   }
  }
 }

 /**
  * Recursively consumes text that starts with the "function" keyword. The name runs from after the
  * keyword to the first "(", the arguments are the comma-separated text up to the first ")", and
  * readBody reads the body from the rest. Each function is stored by name, replacing any earlier
  * one with the same name, and parsing continues until an empty remainder is left.
  */
 private void parseFunctions(String scriptBody) {
  try {
   if (!scriptBody.equals("")) {
    int openPar = scriptBody.indexOf("(");
    int closePar = scriptBody.indexOf(")");
    String funName = scriptBody.substring("function".length(), openPar);
    String args = scriptBody.substring(openPar + 1, closePar);
    FocusState tokenizer = new FocusState(args, ",");
    // Stays null for a function with no parameters rather than becoming an empty Vector.
    Vector argName = null;
    while (tokenizer.hasMoreElements()) {
     String arg = tokenizer.nextToken();
     if (argName == null) {
      argName = new Vector();
     }
     argName.addElement(arg);
    }
    String body = ScriptEngine.readBody(scriptBody
            .substring(closePar + 1));
    Function scriptFunction = new ScriptFunction(funName, argName,
            body);
    if (customFunctions == null) {
     customFunctions = new Hashtable();
    }
    customFunctions.put(scriptFunction.functionName, scriptFunction);
    // Resumes after the closing parenthesis, the body and two further characters; for example,
    // closePar 10 and a 20-character body resume at index 33.
    parseFunctions(scriptBody.substring(closePar + body.length() + 3));
   }
  } catch (CommandException ce) {
   System.err.println(ce.getMessage());
  }

 }

}
