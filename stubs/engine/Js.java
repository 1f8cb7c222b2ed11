/*
 * Part of the stand-in for the absent native engine (see README): the JavaScript runtime of a
 * document, on Rhino (interpreted; the safe standard objects only, so scripts reach no Java). Every
 * script runs with the document object as `this` (its top-level variables stay on it for the next
 * scripts) and `app` as a global. Scripts get only what the wrappers' callbacks serve: app.alert,
 * app.beep, app.response, app.launchURL, app.mailMsg, app.execMenuItem, app.browseForDoc,
 * this.pageNum, this.dirty, this.path, this.print, this.mailDoc and this.getPageRotation call the
 * document's FormActionHandler (they do nothing and give undefined without one); this.numPages is
 * the document's own. Arguments come by position or as one object of named ones, as in
 * app.alert({cMsg: "..."}). A script error ends the run with ERRCODE_ERROR, a PDFException from the
 * handler with its code. initiate() (initiateJavaScript) starts the runtime afresh and runs the
 * document-level scripts; a trigger run before it has a runtime without them. Other parts add
 * members to every runtime through extend(), with function() and property(), and bind `event`
 * through run() or ActionList.runJavaScript().
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.form.FormActionHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

public final class Js {
    private static final Map<Doc, Js> RUNTIMES = new WeakHashMap<>();
    private static final List<Consumer<Js>> EXTENSIONS = new CopyOnWriteArrayList<>();

    public final Doc doc;
    private final ScriptableObject global;
    /** The document object, `this` of every script. */
    public final ScriptableObject docObject;

    /** A function member; a null result is undefined. */
    public interface Fn {
        Object call(Object[] args) throws PDFException;
    }

    /** A call of the document's handler, made only when it has one. */
    private interface Viewer {
        Object call(FormActionHandler h, Object[] args) throws PDFException;
    }

    private Js(Doc doc) {
        this.doc = doc;
        try (Context cx = enter()) {
            global = cx.initSafeStandardObjects();
            docObject = (ScriptableObject) cx.newObject(global);
            docObject.setPrototype(global);
            docObject.setParentScope(null);
            ScriptableObject app = newObject();
            global.defineProperty("app", app, ScriptableObject.READONLY);
            viewer(app, "alert", (h, a) -> h.alert(h.clientData, str(a, 0, "cMsg", ""), str(a, 3, "cTitle", ""),
                num(a, 2, "nType", 0), num(a, 1, "nIcon", 0)));
            viewer(app, "beep", (h, a) -> {
                h.beep(h.clientData, num(a, 0, "nType", 0));
                return null;
            });
            viewer(app, "response", (h, a) -> h.response(h.clientData, str(a, 0, "cQuestion", ""),
                str(a, 1, "cTitle", ""), str(a, 2, "cDefault", ""), str(a, 4, "cLabel", ""),
                bool(a, 3, "bPassword", false)));
            viewer(app, "launchURL", (h, a) -> {
                h.launchURL(h.clientData, str(a, 0, "cURL", ""));
                return null;
            });
            viewer(app, "mailMsg", (h, a) -> mail(h, a));
            viewer(app, "execMenuItem", (h, a) -> {
                h.executeNamedAction(h.clientData, doc.wrapper, str(a, 0, "cMenuItem", ""));
                return null;
            });
            viewer(app, "browseForDoc", (h, a) -> {
                String path = h.browseFile(h.clientData);
                if (path == null) {
                    return null;
                }
                ScriptableObject o = newObject();
                o.put("cPath", o, path);
                return o;
            });
            viewer(docObject, "mailDoc", (h, a) -> mail(h, a));
            viewer(docObject, "print", (h, a) -> {
                h.print(h.clientData, doc.wrapper, bool(a, 0, "bUI", true), num(a, 1, "nStart", 0),
                    num(a, 2, "nEnd", doc.pd.getNumberOfPages() - 1), bool(a, 3, "bSilent", false),
                    bool(a, 4, "bShrinkToFit", false), bool(a, 5, "bPrintAsImage", false),
                    bool(a, 6, "bReverse", false), bool(a, 7, "bAnnotations", true));
                return null;
            });
            viewer(docObject, "getPageRotation",
                (h, a) -> h.getRotation(h.clientData, doc.wrapper, num(a, 0, "nPage", 0)));
            property(docObject, "numPages", () -> doc.pd.getNumberOfPages(), null);
            property(docObject, "path", () -> ask((h, a) -> h.getFilePath(h.clientData, doc.wrapper), null), null);
            property(docObject, "pageNum", () -> ask((h, a) -> h.getCurrentPageIndex(h.clientData, doc.wrapper), null),
                v -> ask((h, a) -> {
                    h.setCurrentPageIndex(h.clientData, doc.wrapper, (int) Context.toNumber(v));
                    return null;
                }, null));
            property(docObject, "dirty", () -> ask((h, a) -> h.getChangeMark(h.clientData, doc.wrapper), null),
                v -> ask((h, a) -> {
                    h.setChangeMark(h.clientData, doc.wrapper, Context.toBoolean(v));
                    return null;
                }, null));
            EXTENSIONS.forEach(e -> e.accept(this));
        }
    }

    /** Has members added to every runtime made from now on, e.g. from a static initializer of a shadow. */
    public static void extend(Consumer<Js> members) {
        EXTENSIONS.add(members);
    }

    /** The runtime of doc, made on first use. */
    public static synchronized Js of(Doc doc) {
        return RUNTIMES.computeIfAbsent(doc, Js::new);
    }

    /** Starts a fresh runtime for doc and runs its document-level scripts (the /JavaScript names) in name order. */
    public static int initiate(Doc doc) {
        Js js = new Js(doc);
        synchronized (Js.class) {
            RUNTIMES.put(doc, js);
        }
        PDDocumentNameDictionary names = doc.pd.getDocumentCatalog().getNames();
        Map<String, PDActionJavaScript> scripts = new TreeMap<>();
        try {
            if (names != null && names.getJavaScript() != null) {
                collect(names.getJavaScript(), scripts);
            }
        } catch (IOException e) {
            return Status.of(e);
        }
        for (PDActionJavaScript script : scripts.values()) {
            int ret = js.runActions(ActionList.chain(script.getCOSObject()), null);
            if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
                return ret;
            }
        }
        return 0;
    }

    private static void collect(PDNameTreeNode<PDActionJavaScript> node, Map<String, PDActionJavaScript> out)
        throws IOException {
        if (node.getNames() != null) {
            out.putAll(node.getNames());
        }
        if (node.getKids() != null) {
            for (PDNameTreeNode<PDActionJavaScript> kid : node.getKids()) {
                collect(kid, out);
            }
        }
    }

    /** Runs the JavaScript actions among actions in order; ERRCODE_NOTFOUND when there is none. */
    public int runActions(List<COSDictionary> actions, Scriptable event) {
        int ret = PDFException.ERRCODE_NOTFOUND;
        for (COSDictionary a : actions) {
            if ("JavaScript".equals(a.getNameAsString(COSName.S))) {
                String script = new PDActionJavaScript(a).getAction();
                ret = run(script == null ? "" : script, event);
                if (ret != 0) {
                    return ret;
                }
            }
        }
        return ret;
    }

    /** Runs script with the document as `this` and event, when not null, as `event`. */
    public int run(String script, Scriptable event) {
        try (Context cx = enter()) {
            if (event != null) {
                global.put("event", global, event);
            }
            cx.evaluateString(docObject, script, "script", 1, null);
            return 0;
        } catch (WrappedException e) {
            Throwable t = e.getWrappedException();
            return t instanceof PDFException ? ((PDFException) t).getLastError() : PDFException.ERRCODE_ERROR;
        } catch (RhinoException e) {
            return PDFException.ERRCODE_ERROR;
        } finally {
            if (event != null) {
                global.delete("event");
            }
        }
    }

    /** A new, empty script object. */
    public ScriptableObject newObject() {
        try (Context cx = enter()) {
            return (ScriptableObject) cx.newObject(global);
        }
    }

    /** Defines the function name on target. */
    public static void function(ScriptableObject target, String name, Fn fn) {
        target.defineProperty(target, name, 0, (cx, scope, thisObj, args) -> {
            try {
                Object r = fn.call(args);
                return r == null ? Undefined.instance : r;
            } catch (PDFException e) {
                throw new WrappedException(e);
            }
        });
    }

    /** Defines the property name on target, read-only when set is null. */
    public static void property(ScriptableObject target, String name, Supplier<Object> get, Consumer<Object> set) {
        target.defineProperty(name, () -> {
            Object r = get.get();
            return r == null ? Undefined.instance : r;
        }, set, set == null ? ScriptableObject.READONLY : 0);
    }

    private void viewer(ScriptableObject target, String name, Viewer call) {
        function(target, name, a -> ask(call, a));
    }

    /** The result of call on the document's handler, null without one. */
    private Object ask(Viewer call, Object[] args) {
        FormActionHandler h = doc.actionHandler;
        try {
            return h == null ? null : call.call(h, args);
        } catch (PDFException e) {
            throw new WrappedException(e);
        }
    }

    private Object mail(FormActionHandler h, Object[] a) throws PDFException {
        h.mail(h.clientData, doc.wrapper, bool(a, 0, "bUI", true), str(a, 1, "cTo", ""), str(a, 4, "cSubject", ""),
            str(a, 2, "cCc", ""), str(a, 3, "cBcc", ""), str(a, 5, "cMsg", ""));
        return null;
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setInterpretedMode(true);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** Argument i, or the named member when the call passes one object of named arguments; null when absent. */
    private static Object arg(Object[] a, int i, String name) {
        Object v = a.length == 1 && a[0] instanceof NativeObject ? ((NativeObject) a[0]).get(name)
            : i < a.length ? a[i] : null;
        return v instanceof Undefined || v == Scriptable.NOT_FOUND ? null : v;
    }

    public static String str(Object[] a, int i, String name, String dflt) {
        Object v = arg(a, i, name);
        return v == null ? dflt : Context.toString(v);
    }

    public static int num(Object[] a, int i, String name, int dflt) {
        Object v = arg(a, i, name);
        return v == null ? dflt : (int) Context.toNumber(v);
    }

    public static boolean bool(Object[] a, int i, String name, boolean dflt) {
        Object v = arg(a, i, name);
        return v == null ? dflt : Context.toBoolean(v);
    }
}
