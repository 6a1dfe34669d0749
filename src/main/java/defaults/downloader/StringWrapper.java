/*
 * Holds one String set at construction and returned by getValue.
 */
package defaults.downloader;

public class StringWrapper {

    private String value;

    public StringWrapper(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
