/*
 * Call screen that reads a CallSate from the launching Intent and shows the caller's name. It
 * offers an accept button only for an incoming video request; hang-up is always available. It
 * registers as a call-state listener in onCreate and unregisters in onDestroy. On CALL_CONNECTED
 * it starts voice and video rendering into the remote SurfaceView; on CALL_DISCONNECT it stops
 * video and closes.
 */
package com.dalvinix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cloudrtc.R;
import com.dalvinix.constant.SIPConstant;
import com.dalvinix.core.JHSDKManager;
import com.dalvinix.core.callback.JHSDKListener;
import com.dalvinix.entity.CallSate;
import com.dalvinix.helper.MediaEngineHelper;

/**
 * 通话界面：来电可接听，呼叫中可挂断
 */
public class VideoScreenActivity extends Activity implements JHSDKListener.CallStateChangedListener {
	private SurfaceView sViewRemote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_screen);
		sViewRemote = findViewById(R.id.sViewRemote);
		TextView tViewCaller = findViewById(R.id.tViewCaller);
		View btnAccept = findViewById(R.id.btnAccept);

		// The Intent must carry a CallSate under "CallSate". Without it, callSate is null and the
		// next line throws.
		CallSate callSate = (CallSate) getIntent().getSerializableExtra("CallSate");
		// Shows the display name, or the account when the display name is null.
		tViewCaller.setText(callSate.getDisplayName() != null ? callSate.getDisplayName() : callSate.getAccount());
		if (callSate.getState() == SIPConstant.RECEIVE_VIDEO_REQUEST) {
			btnAccept.setOnClickListener(v -> {
				// Hiding the button first keeps it from being tapped a second time while the call
				// is accepted.
				v.setVisibility(View.GONE);
				JHSDKManager.acceptCall();
			});
		} else {
			btnAccept.setVisibility(View.GONE);
		}
		findViewById(R.id.btnHangup).setOnClickListener(v -> JHSDKManager.hangup());
		// Registered only after sViewRemote is assigned, because onCallStateChanged renders into
		// it.
		JHSDKManager.addListener(this);
	}

	@Override
	public void onCallStateChanged(CallSate callSate) {
		if (callSate.getState() == SIPConstant.CALL_CONNECTED) {
			MediaEngineHelper.instance().startVoiceChannel();
			MediaEngineHelper.instance().startVideoChannel(sViewRemote, true);
		} else if (callSate.getState() == SIPConstant.CALL_DISCONNECT) {
			MediaEngineHelper.instance().stopVideoChannel();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the Activity is torn down, so later call events don't reach a
		// destroyed screen.
		JHSDKManager.removeListener(this);
		super.onDestroy();
	}
}
