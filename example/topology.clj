;; Runs the hook in a local Storm cluster: a spout emits words, a bolt upper-cases them and fails "".
;; Each event a hook gets is printed as a line that starts with "hook".
(ns topology
  (:use [backtype.storm clojure])
  (:import [backtype.storm LocalCluster]
           [marceline.storm.hooks.proxy$backtype.storm.hooks BaseTaskHook$0]))

(defn hook []
  (let [say (fn [event f] (fn [_ info] (.println System/out (pr-str 'hook event (f info)))))
        word #(.getString (.tuple %) 0)]
    (init-proxy (BaseTaskHook$0.)
                {"emit" (say 'emit #(.values %))
                 "boltExecute" (say 'boltExecute word)
                 "boltAck" (say 'boltAck word)
                 "boltFail" (say 'boltFail word)
                 "spoutAck" (say 'spoutAck #(.messageId %))
                 "spoutFail" (say 'spoutFail #(.messageId %))})))

(defspout word-spout ["word"] [conf context collector]
  (.addTaskHook context (hook))
  (let [words (atom ["storm" "" "hook"])]
    (spout
     (nextTuple []
       (Thread/sleep 100)
       (when-let [[w & more] (seq @words)]
         (reset! words more)
         (emit-spout! collector [w] :id w)))
     (ack [id])
     (fail [id]))))

(defbolt upper-bolt ["word"] {:prepare true} [conf context collector]
  (.addTaskHook context (hook))
  (bolt
   (execute [tuple]
     (let [w (.getString tuple 0)]
       (if (empty? w)
         (fail! collector tuple)
         (do (emit-bolt! collector [(.toUpperCase w)] :anchor tuple)
             (ack! collector tuple)))))))

(let [cluster (LocalCluster.)]
  (.submitTopology cluster "hooks" {}
                   (topology {"words" (spout-spec word-spout)}
                             {"upper" (bolt-spec {"words" :shuffle} upper-bolt)}))
  (Thread/sleep 10000)
  (.shutdown cluster))
