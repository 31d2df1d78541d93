/*
 * Holds the context, proxy and media factory given at construction and hands them back unchanged.
 * It does no work of its own, so an editor reaches all three through this one object.
 */
package me.twig.rte.rteditor.api;

import android.content.Context;

/**
 * What the editors need from their screen: the proxy that starts the image pickers and the media
 * factory that keeps the picked images as files.
 */
public class RTApi {

    private final Context context;
    private final RTProxyImpl proxy;
    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.context = context;
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    public Context getContext() {
        return context;
    }

    public RTProxyImpl getProxy() {
        return proxy;
    }

    public RTMediaFactoryImpl getMediaFactory() {
        return mediaFactory;
    }
}
