/*
 * Process-wide map from string keys to AdType; the one instance is built when getInstance first
 * touches Holder, and entries are never removed.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import java.util.HashMap;

public class AdTypeRegistry {
    private HashMap<String, AdType> typeMap = new HashMap<>();

    private AdTypeRegistry() {
    }

    private static final class Holder {
        public static final AdTypeRegistry INSTANCE = new AdTypeRegistry();
    }

    public static AdTypeRegistry getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Registering a key again replaces the type stored earlier.
     */
    public void register(String key, AdType type) {
        typeMap.put(key, type);
    }

    /**
     * Returns null for a key that was never registered.
     */
    public AdType lookup(String key) {
        return typeMap.get(key);
    }
}
