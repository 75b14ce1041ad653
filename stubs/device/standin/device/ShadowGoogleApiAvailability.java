package standin.device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part: Google Play Services are installed and up to date. Robolectric's device has
 * no Play Services package, so this shadow answers for it (set in robolectric.properties).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real method returns other codes for missing or outdated Play
        // Services.
        return ConnectionResult.SUCCESS;
    }
}
