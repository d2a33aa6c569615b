/*
 * Engine activity that, after the engine's own setup, hands itself and its icon resource to the
 * update singleton. It then passes resume and pause on to the analytics SDK and the Orca Cocos2d-x
 * bridge.
 */
package org.velberia.com;

import android.os.Bundle;

import com.fenredor.data.client.whalesdk.WhaleSDKFactory;

import net.daldanor.sdk.cocos2dx.OrcaCocos2dx;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.velberia.update.sngUpdate;

import jp.melvario.SK10467.R;

/** The game's launcher: the engine activity, which hands itself to the updater and the SDKs. */
public class R1_OLChina extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is given before init.
		sngUpdate.getSingleton().setContext(this);
		sngUpdate.getSingleton().init(R.drawable.icon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WhaleSDKFactory.instance().onResume();
		OrcaCocos2dx.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WhaleSDKFactory.instance().onPause();
		OrcaCocos2dx.pause();
	}
}
