// Stand-in for the renamed AndroidAsync data emitter (com.koushikdutta.async.DataEmitter) under the name the
// data callbacks use (= DataSource).
package unnamed;

public interface DataEmitter extends DataSource {
}
