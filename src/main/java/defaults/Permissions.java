/*
 * Groups Android manifest permission names into arrays by feature, so a caller can request a whole
 * set at once, for example all three Bluetooth permissions together. The holder class cannot be
 * instantiated and keeps no state; everything is reached through the static nested classes.
 */
package defaults;

public final class Permissions {
    private Permissions() {
        // Private constructor to prevent instantiation
    }

    /**
     * Nested class for storage permissions related to reading and writing external storage.
     */
    public static final class StoragePermissions {
        /**
         * final fixes only the array reference, and the elements of these public arrays can still
         * be reassigned, so any caller that writes to them changes the set for every other user.
         */
        public static final String[] READ_WRITE = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * Nested class for calendar permissions related to reading and writing calendar data.
     */
    public static final class CalendarPermissions {
        public static final String[] READ_WRITE = {
                android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR
        };
    }

    /**
     * Nested class for contact permissions related to reading, writing contacts, and accessing accounts.
     */
    public static final class ContactPermissions {
        /**
         * GET_ACCOUNTS sits with the contact permissions, so one request covers all three.
         */
        public static final String[] READ_WRITE_GET_ACCOUNTS = {
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.GET_ACCOUNTS
        };
    }

    /**
     * Nested class for Bluetooth permissions related to scanning, connecting, and advertising.
     */
    public static final class BluetoothPermissions {
        /**
         * Each entry is a constant from android.Manifest.permission, the permission string the
         * platform expects.
         */
        public static final String[] BLUETOOTH_SCAN_CONNECT_ADVERTISE = {
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_ADVERTISE
        };
    }
}
