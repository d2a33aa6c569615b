/*
 * Initializes SDKs at startup: attachBaseContext, which runs before onCreate, passes the base
 * context to one SDKHandler call, onCreate passes the application to another, and onTerminate
 * destroys the WhaleSDKFactory instance.
 */
package jp.melvario.SK10467;

import android.content.Context;

import com.fenredor.data.client.whalesdk.WhaleSDKFactory;

import org.velberia.com.SDKHandler;

public class AdjApplication extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKHandler.initAdjust(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKHandler.initXGData(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        WhaleSDKFactory.instance().destroy();
    }
}
