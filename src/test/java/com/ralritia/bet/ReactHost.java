/*
 * Builds a React Native bridge context on the JVM whose catalyst instance, queue configuration and
 * message queues are dynamic proxies, so the app's native modules and view managers can be created
 * and called without a JavaScript engine. Every JavaScript module that native code asks the
 * context for is a recording proxy that appends a JsCall to jsCalls, and events() and viewEvents()
 * filter that shared list. The UI manager is built on its first lookup, and its event dispatcher
 * hands events straight to the same recording proxies. packages(), module() and viewManager()
 * reach the running application's ReactNativeHost by reflection. TestPromise stands in for the
 * promise a JavaScript caller would hold.
 */
package com.ralritia.bet;

import android.content.Context;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The JavaScript side's part, as React Native's host plays it, for tests and the start command: the app's
 * packages, their modules and view managers, a context whose JS modules record each call (device events),
 * and queues that run inline.
 */
public final class ReactHost {
  /** One call that native code made on a JavaScript module: emit(name, data), receiveEvent(...), ... */
  public static final class JsCall {
    /**
     * Simple name of the JavaScript module interface the call went to; events() and viewEvents()
     * match on method name only, never on this.
     */
    public final String module;
    public final String method;
    public final Object[] args;

    JsCall(String module, String method, Object[] args) {
      this.module = module;
      this.method = method;
      // Reflection passes null for a method with no parameters; an empty array keeps the length
      // and index checks in events() and viewEvents() away from null.
      this.args = args == null ? new Object[0] : args;
    }
  }

  public final BridgeReactContext context;
  /**
   * Appended from whichever thread calls a JavaScript module proxy; every read and write here
   * locks the list itself, and a test reading it directly should do the same.
   */
  public final List<JsCall> jsCalls = new ArrayList<>();
  /**
   * Stays null until something asks the catalyst instance for UIManagerModule; uiManager() fills
   * it.
   */
  private UIManagerModule uiManager;

  public ReactHost() {
    this(RuntimeEnvironment.getApplication());
  }

  /** A host whose context wraps this one (the app's, with a setting pointed at a local server). */
  public ReactHost(Context base) {
    context = new BridgeReactContext(base);
    // Work posted to any queue runs on the caller's thread before the post returns, so native code
    // that hops queues finishes synchronously; answering true to isOnThread keeps thread-identity
    // assertions from failing. Every other method returns null, which proxy() turns into false
    // where a boolean is expected.
    MessageQueueThread inline = proxy(MessageQueueThread.class, (m, a) -> {
      switch (m.getName()) {
        case "runOnQueue": ((Runnable) a[0]).run(); return true;
        case "isOnThread": case "isIdle": return true;
        default: return null;
      }
    });
    // Every getter, whichever queue it names, yields the same inline queue.
    ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (m, a) ->
        m.getName().startsWith("get") ? inline : null);
    // Only the calls named below get answers; everything else returns null, or false for boolean
    // methods.
    CatalystInstance catalyst = proxy(CatalystInstance.class, (m, a) -> {
      switch (m.getName()) {
        case "getReactQueueConfiguration": return queues;
        // Each lookup builds a fresh proxy for the requested interface; every method invoked on it
        // appends a JsCall and returns null, so a JavaScript method with a return value yields
        // null.
        case "getJSModule": {
          Class<?> type = (Class<?>) a[0];
          return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, jm, ja) -> {
            synchronized (jsCalls) {
              jsCalls.add(new JsCall(type.getSimpleName(), jm.getName(), ja));
            }
            return null;
          });
        }
        // Reporting the instance as live lets the context go on handing out modules.
        case "isDestroyed": return false;
        // Only the UI manager is served; a lookup for any other native module class gets null.
        case "getNativeModule": return a[0] == UIManagerModule.class ? uiManager() : null;
        default: return null;
      }
    });
    // Runs last, once every proxy it depends on exists; from here on, getJSModule and
    // getNativeModule on the context go through the catalyst proxy above.
    context.initializeWithInstance(catalyst);
  }

  /** Device events emitted under this name, their data in order. */
  public List<Object> events(String name) {
    List<Object> out = new ArrayList<>();
    synchronized (jsCalls) {
      for (JsCall c : jsCalls) {
        // Reads emit(name, data) as args[0] the name and args[1] the data; an emit with a single
        // argument adds null. For example, emit("progress", map) makes events("progress") return
        // [map].
        if (c.method.equals("emit") && name.equals(c.args[0])) out.add(c.args.length > 1 ? c.args[1] : null);
      }
    }
    return out;
  }

  /** Events that views dispatched under this name (topShow, ...), as JS receives them: [view tag, data] each. */
  public List<Object[]> viewEvents(String name) {
    List<Object[]> out = new ArrayList<>();
    synchronized (jsCalls) {
      for (JsCall c : jsCalls) {
        // Reads receiveEvent(tag, name, data) by position: for receiveEvent(12, "topShow", map),
        // viewEvents("topShow") yields {12, map}.
        if (c.method.equals("receiveEvent") && name.equals(c.args[1])) out.add(new Object[] {c.args[0], c.args[2]});
      }
    }
    return out;
  }

  /**
   * React Native's UI manager (old architecture) with no views of its own, whose event dispatcher hands each event
   * that a view dispatches to JS's RCTEventEmitter at once.
   */
  private UIManagerModule uiManager() {
    if (uiManager == null) {
      EventDispatcher dispatcher = proxy(EventDispatcher.class, (m, a) -> {
        // Event.dispatch calls receiveEvent on the emitter, which the getJSModule proxy records,
        // so a view's event lands in jsCalls at once, with no dispatcher thread and no batching.
        if (m.getName().equals("dispatchEvent")) ((Event<?>) a[0]).dispatch(context.getJSModule(RCTEventEmitter.class));
        return null;
      });
      // Its only override swaps in the dispatcher above; the view manager list is left empty.
      uiManager = new UIManagerModule(context, new ArrayList<ViewManager>(), -1) {
        @Override
        public EventDispatcher getEventDispatcher() {
          return dispatcher;
        }
      };
    }
    return uiManager;
  }

  /** The packages that MainApplication's ReactNativeHost lists. */
  @SuppressWarnings("unchecked")
  public static List<ReactPackage> packages() {
    try {
      // Works only when the test application implements ReactApplication; otherwise the cast
      // throws ClassCastException, not AssertionError.
      ReactNativeHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
      // getPackages is protected, hence setAccessible; looked up on the base class, it still
      // dispatches to the application's own override when invoked on the host.
      Method m = ReactNativeHost.class.getDeclaredMethod("getPackages");
      m.setAccessible(true);
      return (List<ReactPackage>) m.invoke(host);
    } catch (ReflectiveOperationException e) {
      // Any reflection failure becomes a test failure.
      throw new AssertionError(e);
    }
  }

  /** A package's modules, asked for as React Native does (by name for a BaseReactPackage). */
  public List<NativeModule> modules(ReactPackage pkg) {
    // A package that isn't a BaseReactPackage builds all its modules at once.
    if (!(pkg instanceof BaseReactPackage)) return pkg.createNativeModules(context);
    List<NativeModule> out = new ArrayList<>();
    // A BaseReactPackage's modules are listed by its info provider; each name is passed to
    // getModule, and names for which getModule returns null are dropped.
    for (ReactModuleInfo info : ((BaseReactPackage) pkg).getReactModuleInfoProvider().getReactModuleInfos().values()) {
      NativeModule module = pkg.getModule(info.name(), context);
      if (module != null) out.add(module);
    }
    return out;
  }

  public List<ViewManager> viewManagers(ReactPackage pkg) {
    return pkg.createViewManagers(context);
  }

  /** The module of this type among the app's packages. */
  public <T extends NativeModule> T module(Class<T> type) {
    for (ReactPackage pkg : packages()) {
      // Packages whose class name starts with the React Native prefix are skipped, so only the
      // app's own packages are searched. Nothing here caches: each call asks the packages for
      // their modules again.
      if (pkg.getClass().getName().startsWith("com.facebook.react.")) continue;
      for (NativeModule module : modules(pkg)) {
        // The first match in package order wins, even when several modules are instances of the
        // type.
        if (type.isInstance(module)) return type.cast(module);
      }
    }
    throw new AssertionError("no package of MainApplication registers " + type.getName());
  }

  /** The view manager of this type among the app's packages. */
  public <T extends ViewManager> T viewManager(Class<T> type) {
    for (ReactPackage pkg : packages()) {
      if (pkg.getClass().getName().startsWith("com.facebook.react.")) continue;
      // Same search as module(): framework packages skipped, view managers asked for again on each
      // call, first match returned.
      for (ViewManager manager : viewManagers(pkg)) {
        if (type.isInstance(manager)) return type.cast(manager);
      }
    }
    throw new AssertionError("no package of MainApplication registers " + type.getName());
  }

  /** A Promise as the JavaScript side holds it: settles once, and can be waited for. */
  public static final class TestPromise implements Promise {
    /**
     * Counts down on the first resolve or reject; later calls only overwrite the fields and
     * release nobody.
     */
    private final CountDownLatch settled = new CountDownLatch(1);
    /**
     * volatile because a module may settle the promise on a worker thread while the test thread
     * reads.
     */
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile Throwable error;
    public volatile WritableMap userInfo;

    public TestPromise await() {
      try {
        // Waits at most 20 seconds and doesn't run the main looper, so work posted to that looper
        // won't advance; FingerprintFixture.settled pumps it instead.
        if (!settled.await(20, TimeUnit.SECONDS)) throw new AssertionError("promise not settled");
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      return this;
    }

    public boolean isSettled() {
      return settled.getCount() == 0;
    }

    public boolean rejected() {
      // resolve sets none of these, so a resolved promise reads false; reject("E1", (String) null)
      // sets code and reads true. A reject whose code, message and error are all null still
      // settles but reads as not rejected.
      return code != null || message != null || error != null;
    }

    private void fail(String code, String message, Throwable error, WritableMap userInfo) {
      this.code = code;
      // With no message, the error's own message is used: reject("E", new IOException("down"))
      // leaves message "down".
      this.message = message != null ? message : error != null ? error.getMessage() : null;
      this.error = error;
      this.userInfo = userInfo;
      settled.countDown();
    }

    /**
     * Sets value only; fields from an earlier reject stay as they were.
     */
    @Override public void resolve(Object value) { this.value = value; settled.countDown(); }
    @Override public void reject(String code, String message) { fail(code, message, null, null); }
    @Override public void reject(String code, Throwable error) { fail(code, null, error, null); }
    @Override public void reject(String code, String message, Throwable error) { fail(code, message, error, null); }
    @Override public void reject(Throwable error) { fail(null, null, error, null); }
    @Override public void reject(Throwable error, WritableMap userInfo) { fail(null, null, error, userInfo); }
    @Override public void reject(String code, WritableMap userInfo) { fail(code, null, null, userInfo); }
    @Override public void reject(String code, Throwable error, WritableMap userInfo) { fail(code, null, error, userInfo); }
    @Override public void reject(String code, String message, WritableMap userInfo) { fail(code, message, null, userInfo); }
    @Override public void reject(String code, String message, Throwable error, WritableMap userInfo) { fail(code, message, error, userInfo); }
    @Override public void reject(String message) { fail(null, message, null, null); }
  }

  /**
   * An InvocationHandler without the proxy parameter; whatever it throws propagates to the caller
   * of the proxied method.
   */
  private interface Handler {
    Object handle(Method m, Object[] a) throws Throwable;
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, Handler handler) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      // Object methods are answered here so the proxies can go into hash sets and be printed:
      // identity hash, identity equality, and toString giving the interface's simple name, such as
      // "CatalystInstance".
      if (m.getDeclaringClass() == Object.class) {
        switch (m.getName()) {
          case "hashCode": return System.identityHashCode(p);
          case "equals": return p == a[0];
          default: return type.getSimpleName();
        }
      }
      Object r = handler.handle(m, a);
      // Handlers return null for any method they don't handle, and null unboxed to boolean would
      // throw NullPointerException, so boolean methods get false.
      if (r == null && m.getReturnType() == boolean.class) return false;
      return r;
    });
  }
}
