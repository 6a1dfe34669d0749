/*
 * Pairs a name with an int code; the constructor takes the name before the code.
 */
package vault.videolocker.galleryvault.eventbus;

public class NamedCode {
    public int code;
    public String name;

    public NamedCode(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
