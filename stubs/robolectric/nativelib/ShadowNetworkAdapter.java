/*
 * Stand-in for the game's native library: the native callbacks of NetworkAdapter (see
 * NativeLibrary).
 */
package nativelib;

import com.brilavan.framework.socnet.NetworkAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkAdapter.class)
public class ShadowNetworkAdapter
{
    @Implementation
    protected void nativeOnLoginComplete()
    {
        NativeLibrary.record("nativeOnLoginComplete");
    }

    @Implementation
    protected void nativeOnLoginError(int error)
    {
        NativeLibrary.record("nativeOnLoginError", error);
    }

    @Implementation
    protected void nativeOnLogoutComplete()
    {
        NativeLibrary.record("nativeOnLogoutComplete");
    }

    @Implementation
    protected void nativeOnLogoutError(int error)
    {
        NativeLibrary.record("nativeOnLogoutError", error);
    }

    @Implementation
    protected void nativeOnPostToWallComplete()
    {
        NativeLibrary.record("nativeOnPostToWallComplete");
    }

    @Implementation
    protected void nativeOnPostToWallError(int error)
    {
        NativeLibrary.record("nativeOnPostToWallError", error);
    }
}
