package standin.device;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The device's part at start: Android creates the content providers that the manifest declares
 * (Picasso's gives Picasso.get() its context) before the app runs; Robolectric doesn't, so this
 * host application does (set in robolectric.properties).
 */
public class DeviceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (int i = 0; providers != null && i < providers.length; i++) {
                ContentProvider provider = (ContentProvider) Class.forName(providers[i].name).getDeclaredConstructor().newInstance();
                // Providers get attached here, after super.onCreate(); Android installs them
                // before the application's onCreate runs.
                provider.attachInfo(this, providers[i]);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
