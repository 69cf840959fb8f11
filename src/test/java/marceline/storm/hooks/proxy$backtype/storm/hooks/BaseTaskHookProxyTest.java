/*
 * Tests a Clojure proxy of Storm's task hook by installing function maps with init-proxy or
 * update-proxy and checking which calls reach those functions. The first test logs calls into a
 * shared atom through recorder functions and compares the log with lists that fireAll builds in
 * the same order it fires. The other two tests check how update-proxy merges maps and how Object
 * methods are answered with and without mapped functions.
 */
package marceline.storm.hooks.proxy$backtype.storm.hooks;

import static org.junit.Assert.*;

import backtype.storm.hooks.info.*;
import clojure.java.api.Clojure;
import clojure.lang.*;
import java.util.*;
import org.junit.Test;

public class BaseTaskHookProxyTest {

  private static final IFn INIT = Clojure.var("clojure.core", "init-proxy");

  private static Object clj(String code) {
    return Clojure.var("clojure.core", "eval").invoke(Clojure.read(code));
  }

  private final BaseTaskHook$0 hook = new BaseTaskHook$0();
  /**
   * Log of recorded calls. JUnit builds a new test instance for each test method, so each test
   * starts with an empty vector.
   */
  private final Object calls = clj("(atom [])");

  /** Maps each name to a function that records its call as [name & args]. */
  private Object recorders(Object... names) {
    // Each recorder gets the proxy itself as its first argument, so a log entry reads [name hook &
    // args].
    return ((IFn) clj("(fn [calls names] (zipmap names (map (fn [n] (fn [& args] (swap! calls conj (into [n] args)))) names)))"))
        .invoke(calls, Arrays.asList(names));
  }

  /** Calls every hook method and returns the calls a recorder of each would note. */
  private List<List<Object>> fireAll() {
    Map conf = new HashMap();
    EmitInfo emit = new EmitInfo(Arrays.<Object>asList("w"), "default", 1, null);
    SpoutAckInfo spoutAck = new SpoutAckInfo("id", 1, 3L);
    SpoutFailInfo spoutFail = new SpoutFailInfo("id", 1, 4L);
    BoltExecuteInfo boltExecute = new BoltExecuteInfo(null, 2, 5L);
    BoltAckInfo boltAck = new BoltAckInfo(null, 2, 6L);
    BoltFailInfo boltFail = new BoltFailInfo(null, 2, 7L);
    hook.prepare(conf, null);
    hook.cleanup();
    hook.emit(emit);
    hook.spoutAck(spoutAck);
    hook.spoutFail(spoutFail);
    hook.boltExecute(boltExecute);
    hook.boltAck(boltAck);
    hook.boltFail(boltFail);
    // Entries follow the firing order. Comparing these lists with the logged vectors works because
    // both are java.util.List.
    return new ArrayList<List<Object>>(Arrays.asList(Arrays.asList("prepare", hook, conf, null),
        Arrays.<Object>asList("cleanup", hook), Arrays.asList("emit", hook, emit),
        Arrays.asList("spoutAck", hook, spoutAck), Arrays.asList("spoutFail", hook, spoutFail),
        Arrays.asList("boltExecute", hook, boltExecute), Arrays.asList("boltAck", hook, boltAck),
        Arrays.asList("boltFail", hook, boltFail)));
  }

  @Test
  public void stormEventsReachTheFunctionUnderTheirNameOrFallBack() {
    // With no map installed, every call falls back to the superclass, so nothing is logged on this
    // round.
    fireAll();
    INIT.invoke(hook, recorders("prepare", "cleanup", "emit", "spoutAck", "spoutFail", "boltExecute", "boltAck", "boltFail"));
    List<List<Object>> expected = fireAll();
    // init-proxy replaces the map rather than merging it, so only emit is logged on the third
    // round; emit is index 2 of fireAll's list.
    INIT.invoke(hook, recorders("emit"));
    expected.add(fireAll().get(2));
    assertEquals(expected, ((IDeref) calls).deref());
  }

  @Test
  public void updateProxyMergesAndProxyMappingsReadsTheMapInForce() {
    Object first = clj("{\"toString\" (constantly \"a\"), \"hashCode\" (constantly 7)}");
    Object second = clj("{\"toString\" (constantly \"b\")}");
    INIT.invoke(hook, first);
    Clojure.var("clojure.core", "update-proxy").invoke(hook, second);
    assertEquals("b", hook.toString());
    assertEquals(7, hook.hashCode());
    assertEquals(RT.map("toString", RT.get(second, "toString"), "hashCode", RT.get(first, "hashCode")),
        Clojure.var("clojure.core", "proxy-mappings").invoke(hook));
  }

  @Test
  public void objectMethodsByFunctionOrObjects() throws Exception {
    assertFalse(hook.equals(new BaseTaskHook$0()));
    assertEquals(System.identityHashCode(hook), hook.hashCode());
    try {
      hook.clone();
      fail();
    } catch (CloneNotSupportedException expected) {
    }
    INIT.invoke(hook, clj("{\"equals\" (fn [this o] (nil? o)), \"hashCode\" (constantly 4294967297),"
        + " \"toString\" (constantly \"hook\"), \"clone\" identity}"));
    assertTrue(hook.equals(null));
    // 4294967297 is 2^32 + 1, and the returned Long is narrowed to its low 32 bits, giving 1.
    assertEquals(1, hook.hashCode());
    assertEquals("hook", hook.toString());
    assertSame(hook, hook.clone());
    // A nil from toString comes back as null, while the test expects a nil from equals to throw
    // NullPointerException.
    INIT.invoke(hook, clj("{\"equals\" (constantly nil), \"toString\" (constantly nil)}"));
    assertNull(hook.toString());
    try {
      hook.equals(hook);
      fail();
    } catch (NullPointerException expected) {
    }
  }
}
