/*
 * Turns an int network type into a new adapter bound to the activity given to the constructor.
 * Only the fb and gs types produce an adapter, and each call builds a fresh instance.
 */
package com.brilavan.framework.socnet;

import com.brilavan.framework.BaseActivity;

public class NetworkFactory
{
    static String TAG = "[NetworkFactory]";
    
    public static final int network_type_unknow  = -1;
    public static final int network_type_fb      = 0;
    public static final int network_type_gc      = 1;
    public static final int network_type_gs      = 2;
    public static final int network_type_vk      = 3;
    
    
    BaseActivity mActivity;
    
    public NetworkFactory(BaseActivity act)
    {
       mActivity = act; 
    }
    
    /**
     * Returns null for unknow, gc, vk or any other value. The result is typed Object, so it must
     * be cast to NetworkAdapter before use.
     */
    public Object createAdapter(int type)
    {
        NetworkAdapter service = null;
        
        switch (type)
        {
            case network_type_fb:
                service = new FacebookAdapter(mActivity);
                break;
            case network_type_gs:
                service = new GooglePlayServicesAdapter(mActivity);
                break;
            default:
                break;
        }
        
        return service;
    }

}
