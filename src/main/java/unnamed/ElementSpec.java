/*
 * Contract over T giving a count, int keys, new T values and a tag.
 */
package unnamed;

public interface ElementSpec<T> {
    int getCount();

    int getKeyOf(T k);

    T newArray(int i);

    String getTag();
}
