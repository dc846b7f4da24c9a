/*
 * Stand-in for the device's boot class loader under Robolectric. On a device, Resources made with the public
 * constructor (as the SDK's context wrappers make theirs) inflate framework drawables named by class through the
 * system class loader, which holds the framework; under Robolectric that loader holds a second, foreign copy of the
 * framework, so the drawable cannot be cast. This shadow loads the class where Drawable itself was loaded.
 */
package android.graphics.drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) throws Exception {
        return Class.forName(className, true, Drawable.class.getClassLoader()).asSubclass(Drawable.class)
                .getConstructor().newInstance();
    }
}
