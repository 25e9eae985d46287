/*
 * Stand-in for the game's native library: the native callbacks of AdsService (see NativeLibrary).
 */
package nativelib;

import com.brilavan.framework.ads.AdsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdsService.class)
public class ShadowAdsService
{
    @Implementation
    protected void nativeOnShowComplete()
    {
        NativeLibrary.record("nativeOnShowComplete");
    }

    @Implementation
    protected void nativeOnShowError(int error)
    {
        NativeLibrary.record("nativeOnShowError", error);
    }
}
