/*
 * Audio message screen: it reads an AudioMsg from the "object" argument, loads one of its two URLs
 * into a new MediaPlayer, and lets the image toggle playback. The back button finishes the whole
 * host activity. Loading happens at the end of initView, after both click listeners are set, so a
 * failure only skips loading and leaves the listeners in place.
 */
package droid.app.hp.msgdetail;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.bean.AudioMsg;

import java.io.IOException;

/**
 * 音频消息界面Fragment
 * 
 */
public class AudionMsgFragment extends Fragment {

	// 返回控件
	private Button backBtn;
	// 标题
	private TextView titleTv;
	// 音频播放控件
	private ImageView audionIv;
	// 音频消息对象
	private AudioMsg aMsg;
	// 播放控件
	private MediaPlayer mediaPlayer; 
	// 上下文
	private AppContext appContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mediaPlayer = new MediaPlayer();
		appContext = (AppContext) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_audion_msg, container,false);
		// The caller must put an AudioMsg under "object"; any other type throws
		// ClassCastException.
		aMsg = (AudioMsg) getArguments().get("object");
		initView(view);
		return view;
	}

	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.btn_header_back);
		titleTv = (TextView) view.findViewById(R.id.tv_header_title);
		audionIv = (ImageView) view.findViewById(R.id.iv_audio_player);
		titleTv.setText("播放声音");

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前界面
				getActivity().finish();
			}
		});

		// 音频
		audionIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon shows what the next tap will do: the pause icon while playing, the play
				// icon while paused.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					audionIv.setImageDrawable(getActivity().getResources()
							.getDrawable(R.drawable.play));
				} else {
					mediaPlayer.start();
					audionIv.setImageDrawable(getActivity().getResources()
							.getDrawable(R.drawable.pause));
				}
			}
		});

		// 网络类型为1时播放高品质音频
		if (appContext.getNetworkType() == 1) {
			// Any error while setting the source prints the trace and returns, so prepare below is
			// skipped.
			try {
				mediaPlayer.setDataSource(aMsg.getHqAudioUrl());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			} catch (SecurityException e) {
				e.printStackTrace();
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else {
			try {
				mediaPlayer.setDataSource(aMsg.getAudioUrl());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			} catch (SecurityException e) {
				e.printStackTrace();
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			// prepare() is the blocking form: it returns only once the source is ready, so start()
			// in the listener can play at once.
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}
}
