/*
 * Fluent builder for MegaBleClient. Context and callback stay on the builder, while secret id, key
 * and server URL go straight into MegaAuth's static fields, so they apply process-wide and outlast
 * the builder. build() requires id, key, context and callback, records the app package name in
 * MegaAuth, then creates the client.
 */
package io.mega.megablelib;

import android.content.Context;

/**
 * MegaBleClient创建工具
 */
public final class MegaBleBuilder {

    public Context context;
    public MegaBleCallback callback;

    public static final String TAG = "MegaBleBuilder";

    public final MegaBleBuilder withContext(Context context) {
        this.context = context;
        return this;
    }

    public final MegaBleBuilder withCallback(MegaBleCallback callback) {
        this.callback = callback;
        return this;
    }

    public final MegaBleBuilder withSecretId(String secretId) {
        MegaAuth.secretId = secretId;
        return this;
    }

    public final MegaBleBuilder withSecretKey(String secretKey) {
        MegaAuth.secretKey = secretKey;
        return this;
    }
    
    public final MegaBleBuilder withServerUrl(String serverUrl) {
        MegaAuth.serverUrl = serverUrl;
        return this;
    }

    public final MegaBleClient build() {
        // The server URL is not checked, so a build without one still succeeds.
        if (null == MegaAuth.secretId || null == MegaAuth.secretKey || null == this.context || null == this.callback) {
            throw new RuntimeException("param null");
        }
        MegaAuth.packageName = UtilsBle.getPackageName(context);
        MegaBleClient client = new MegaBleClient(this.context, this.callback);
        return client;
    }
}
