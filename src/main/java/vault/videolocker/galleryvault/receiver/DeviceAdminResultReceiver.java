package vault.videolocker.galleryvault.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that PreventLostFragment asks the user to switch on, so the vault cannot be
 * uninstalled while it is active.
 */
public class DeviceAdminResultReceiver extends DeviceAdminReceiver {
}
