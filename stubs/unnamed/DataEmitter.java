// Stand-in for the renamed AndroidAsync DataEmitter under the data callbacks' name (= DataSource).
package unnamed;

public interface DataEmitter extends DataSource {
}
