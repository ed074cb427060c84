// Stand-in for the obfuscated image loader's request manager (Glide 3's RequestManager).
package com.a.a;

import com.bumptech.glide.RequestManager;

public class ImageRequests {

    private final RequestManager manager;

    ImageRequests(RequestManager manager) {
        this.manager = manager;
    }

    public DrawableRequest a(String model) {
        return new DrawableRequest(manager.load(model));
    }
}
