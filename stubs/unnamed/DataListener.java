// Stand-in for the renamed AndroidAsync DataCallback under AppContext's names.
package unnamed;

public interface DataListener {
    void onData(DataSource source, DataBuffer buffer);
}
