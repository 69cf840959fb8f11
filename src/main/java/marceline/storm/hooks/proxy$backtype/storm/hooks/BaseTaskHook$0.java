/*
 * Routes each Storm task-hook callback, plus equals, hashCode, toString and clone, to a Clojure
 * function looked up by method name in a persistent map. When the map has no entry for that name,
 * the call falls back to BaseTaskHook's behaviour. Every overridden method reads the single shared
 * map field afresh on each call, so a replaced or merged map takes effect on the next callback.
 * Each function gets this proxy first, then the hook's own arguments.
 */
package marceline.storm.hooks.proxy$backtype.storm.hooks;

import backtype.storm.hooks.BaseTaskHook;
import backtype.storm.hooks.info.BoltAckInfo;
import backtype.storm.hooks.info.BoltExecuteInfo;
import backtype.storm.hooks.info.BoltFailInfo;
import backtype.storm.hooks.info.EmitInfo;
import backtype.storm.hooks.info.SpoutAckInfo;
import backtype.storm.hooks.info.SpoutFailInfo;
import backtype.storm.task.TopologyContext;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.util.Map;

public class BaseTaskHook$0 extends BaseTaskHook implements IProxy
{

/**
 * Volatile so a map set by one thread is seen by callbacks on another; while it is null every
 * lookup misses and the superclass runs.
 */
private volatile IPersistentMap __clojureFnMap;

public void __initClojureFnMappings(IPersistentMap m) {
    __clojureFnMap = m;
}

public void __updateClojureFnMappings(IPersistentMap m) {
    // Consing a map onto a persistent map merges its entries, so a key in m replaces that key's
    // earlier function while other keys stay; this must follow an init, since it calls cons on the
    // current map.
    __clojureFnMap = (IPersistentMap) __clojureFnMap.cons(m);
}

public IPersistentMap __getClojureFnMappings() {
    return __clojureFnMap;
}

  public void boltAck(BoltAckInfo info) {
    // A missing or nil entry for the name falls through to the superclass.
    Object f = RT.get(__clojureFnMap, "boltAck");
    if (f != null) {
      ((IFn)f).invoke(this, info);
    } else {
      super.boltAck(info);
    }
  }

  public boolean equals(Object other) {
    Object f = RT.get(this.__clojureFnMap, "equals");
    if (f != null) {
      // The function must return a Boolean, because its result is cast before unboxing.
      return ((Boolean) ((IFn)f).invoke(this, other)).booleanValue();
    }
    return super.equals(other);
  }

  public void spoutFail(SpoutFailInfo info) {
    Object f = RT.get(__clojureFnMap, "spoutFail");
    if (f != null) {
      ((IFn)f).invoke(this, info);
    } else {
      super.spoutFail(info);
    }
  }

  public String toString() {
    Object f = RT.get(this.__clojureFnMap, "toString");
    if (f != null) {
      // The result is cast to String, so a nil result comes back as null.
      return ((String) ((IFn)f).invoke(this));
    }
    return super.toString();
  }

  public Object clone() throws CloneNotSupportedException {
    Object f = RT.get(this.__clojureFnMap, "clone");
    if (f != null) {
      // The function's result is returned unchanged and super.clone is not called.
      return ((IFn)f).invoke(this);
    }
    return super.clone();
  }

  public void spoutAck(SpoutAckInfo info) {
    Object f = RT.get(__clojureFnMap, "spoutAck");
    if (f != null) {
      ((IFn)f).invoke(this, info);
    } else {
      super.spoutAck(info);
    }
  }

  public void emit(EmitInfo info) {
    Object f = RT.get(__clojureFnMap, "emit");
    if (f != null) {
      ((IFn)f).invoke(this, info);
    } else {
      super.emit(info);
    }
  }

  public void boltExecute(BoltExecuteInfo info) {
    Object f = RT.get(__clojureFnMap, "boltExecute");
    if (f != null) {
      ((IFn)f).invoke(this, info);
    } else {
      super.boltExecute(info);
    }
  }

  /**
   * This function gets three arguments: the proxy, conf and context.
   */
  public void prepare(Map conf, TopologyContext context) {
    Object f = RT.get(__clojureFnMap, "prepare");
    if (f != null) {
      ((IFn)f).invoke(this, conf, context);
    } else {
      super.prepare(conf, context);
    }
  }

  public void cleanup() {
    // This function gets only the proxy.
    Object f = RT.get(__clojureFnMap, "cleanup");
    if (f != null) {
      ((IFn)f).invoke(this);
    } else {
      super.cleanup();
    }
  }

  public int hashCode()
  {
    Object f = RT.get(this.__clojureFnMap, "hashCode");
    if (f != null) {
      // Any Number result is narrowed with intValue, so a Long of 4294967297 yields 1.
      return ((Number) ((IFn)f).invoke(this)).intValue();
    }
    return super.hashCode();
  }

  public void boltFail(BoltFailInfo info) {
    Object f = RT.get(__clojureFnMap, "boltFail");
    if (f != null) {
      ((IFn)f).invoke(this, info);
    } else
      super.boltFail(info);
  }
}
