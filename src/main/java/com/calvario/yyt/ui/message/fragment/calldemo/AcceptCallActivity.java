/*
 * Incoming-call screen that rings with the default ringtone until the user answers or refuses. The
 * sender, target list, call id, call type and group ids come from the intent and are shown or kept
 * for later. Refusing rejects the call through ILVCallManager and closes the screen. Accepting
 * forwards the same data to the activity that handles the tel action and closes the screen.
 * Closing always passes through onDestroy, which stops and releases the player.
 */
package com.calvario.yyt.ui.message.fragment.calldemo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvario.yyt.R;
import com.calvario.yyt.ui.base.BaseActivity;
import com.tencent.callsdk.ILVCallManager;

import java.io.IOException;
import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

public class AcceptCallActivity extends BaseActivity {


    String userInfo, sender;
    ArrayList<String> targets;
    /**
     * Id of the incoming call, 0 when the extra is missing; used for both reject and accept.
     */
    private int mCurIncomingId;
    private int callType;

    @BindView(id = R.id.btn_accept, click = true)
    Button btnAccept;
    @BindView(id = R.id.btn_refuse, click = true)
    Button btnRefuse;
    String userDgId;
    String userDgGroupId;
    @BindView(id = R.id.tv_call_sender, click = true)
    TextView tvCallSender;
    @BindView(id = R.id.tv_call_target, click = true)
    TextView tvCallTarget;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_accept_call);
        // Ringing starts as soon as the layout is set, before the user has chosen.
        playSound();
    }

    /**
     * Created on demand in playSound and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer = null;

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        sender = intent.getStringExtra("sender");
        targets = intent.getStringArrayListExtra("targets");
        mCurIncomingId = intent.getIntExtra("mCurIncomingId", 0);
        callType = intent.getIntExtra("CallType", 1);
        userDgId = intent.getStringExtra("dgid");
        userDgGroupId = intent.getStringExtra("dggroupid");
        Log.i("AcceptCallActivity", "sender"+sender+",targets"+targets+",mCurIncomingId"+mCurIncomingId+",callType"+callType+",dgid"+userDgId+",dggroupid"+userDgGroupId);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        tvCallSender.setText(sender);
        // If the targets extra was missing, getStringArrayListExtra returns null and this call
        // throws.
        tvCallTarget.setText(targets.toString());
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_refuse:
                // The reject goes through the call SDK with the incoming id, then finish() closes
                // the screen, and onDestroy stops the ringtone.
                ILVCallManager.getInstance().rejectCall(mCurIncomingId);
                finish();
                break;
            case R.id.btn_accept:
                acceptCall(mCurIncomingId, sender, callType);
                break;
        }
    }


    /**
     * Hands the call to whichever activity handles the tel action, sending the sender as HostId
     * along with the ids, type and targets; finishing here also stops the ringing through
     * onDestroy.
     */
    private void acceptCall(int callId, String hostId, int callType) {
        Intent it = new Intent();
        it.setAction("call.intent.action.tel");
        it.putExtra("HostId", hostId);
        it.putExtra("CallId", callId);
        it.putExtra("CallType", callType);
        it.putExtra("dgid", userDgId);
        it.putExtra("dggroupid", userDgGroupId);
        it.putStringArrayListExtra("targets", targets);
        startActivity(it);
        finish();
    }
// 播放铃声
    public void playSound() {
        //被叫	正在响铃
        Log.e("ee", "正在响铃");
        Uri uri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        if(mMediaPlayer==null){
            mMediaPlayer=new MediaPlayer();
        }
        // Each caught exception is only printed, so a missing or unplayable ringtone leaves the
        // screen silent but still usable.
        try {
            mMediaPlayer.setDataSource(this,uri);
            mMediaPlayer.setLooping(true);//循环播放
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop then release frees the player's resources; the field stays non-null afterwards.
        if(mMediaPlayer!=null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }
}
