/*
 * Stand-in for the game's native library (libMagus), which is not part of this project. The
 * Robolectric shadows beside this file take the place of the framework's native methods: each call
 * is recorded here, in order, and logged; nothing else happens.
 */
package nativelib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeLibrary
{
    public static class Call
    {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args)
        {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString()
        {
            return name + args;
        }
    }

    public static final List<Call> calls = new ArrayList<Call>();

    static void record(String name, Object... args)
    {
        Call call = new Call(name, args);
        calls.add(call);
        Log.i("NativeLibrary", call.toString());
    }

    /** The calls of one native method, oldest first. */
    public static List<Call> named(String name)
    {
        List<Call> result = new ArrayList<Call>();
        for (Call call : calls)
        {
            if (call.name.equals(name))
                result.add(call);
        }
        return result;
    }
}
