/*
 * Builds a centered settings panel with four tabs (repeat mode, subtitles, audio track and 3D
 * mode), each writing the user's choice straight to the video view. getView inflates and wires
 * everything once with fixed defaults; onShow then reads the repeat mode, subtitle gate, track
 * list, current track and 3D mode back from the video view to check the right rows. The subtitle
 * tab is a ViewAnimator whose child 0 holds the main controls, child 1 the subtitle list and child
 * 2 the charset list; picking a row returns to child 0. updateSubtitleSetting refills the subtitle
 * controls and enables them only when the gate is on and subtitles exist.
 */
package com.meltelin.mediacenter.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.meltelin.wifidisplayreceiver.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class SettingPanelItem implements VideoControlPanel.PanelItem {
	private static final String TAG = "SettingPanelItem";
	/**
	 * Font size bar spans 18..32; progress 0..14 is offset by the minimum.
	 */
	private static final int SUBTITLE_SIZE_BAR_MAX = 32;
	private static final int SUBTITLE_SIZE_BAR_MIN = 18;
	/**
	 * Delay bar spans -2000..2000 ms; progress 0..4000 is offset by the minimum.
	 */
	private static final int SUBTITLE_ADJUST_BAR_MIN = -2000;
	private static final int SUBTITLE_ADJUST_BAR_MAX = 2000;

	private final VideoView mVideoView;
	private final Context mContext;
	private final Handler mExternalHandler;

	private View mView;
	private ListView mRepeatListV;
	private TabHost mTabHost;
	private ViewAnimator mSubtitleSettings;
	private ListView mSubtitleListV, mCodingListV;
	private SeekBar mAdjustBar, mSizeBar;
	private TextView mCurrentAdjust, mCurrentSize;
	private AlwaysMarqueeTextView mCurSubtitle, mCurCoding;
	private View mSubtitleSelector, mCodingSelector;
	private CheckedTextView mSubtitleSwitch;
	private ListView mTrackListV, m3DModeListV;
	/**
	 * Display strings built from the player's lists; mSubtitles and mTracks stay null until a
	 * non-empty list is first seen, and mCharsetDisps and mCharsetValues are parallel arrays
	 * indexed by the same row.
	 */
	private String[] mSubtitles, mTracks, m3DModes, mCharsetDisps, mCharsetValues;

	private FrameLayout.LayoutParams mLayoutParams;

	SettingPanelItem(Context context, VideoView videoView, Handler handler) {
		mContext = context;
		mVideoView = videoView;
		mExternalHandler = handler;
	}

	@Override
	public View getView() {
		// Built once; onShow uses the views created here, so getView must run before the first
		// onShow.
		if (mView == null) {
			mView = View.inflate(mContext, R.layout.vplayer_setting, null);
			mTabHost = (TabHost) mView.findViewById(R.id.tabhost);
			// setup is needed before tabs can be added to a TabHost found by id rather than hosted
			// by a TabActivity.
			mTabHost.setup();

			// repeat
			TabHost.TabSpec playModeTab = mTabHost.newTabSpec("RepeatMode")
					.setIndicator(getTabIndicator(R.string.tab_repeat))
					.setContent(R.id.tab_repeat);
			mTabHost.addTab(playModeTab);
			// subtitle
			TabHost.TabSpec subtitleTab = mTabHost.newTabSpec("Subtitle")
					.setIndicator(getTabIndicator(R.string.tab_subtitle))
					.setContent(R.id.tab_subtitle);
			mTabHost.addTab(subtitleTab);
			// audio track
			TabHost.TabSpec audioTrackTab = mTabHost.newTabSpec("Track")
					.setIndicator(getTabIndicator(R.string.tab_track))
					.setContent(R.id.tab_track);
			mTabHost.addTab(audioTrackTab);
			// 3d mode
			TabHost.TabSpec tab3D = mTabHost.newTabSpec("3DMode")
					.setIndicator(getTabIndicator(R.string.tab_3d))
					.setContent(R.id.tab_3d);
			mTabHost.addTab(tab3D);

			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tag) {
					// Switching tabs resets the subtitle tab to its main page, so a list subpage
					// is not left open.
					mSubtitleSettings
							.setDisplayedChild(0);
				}
			});

			// repeat
			mRepeatListV = (ListView) mView.findViewById(R.id.tab_repeat);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.vplayer_list_item_single_choice, mContext
							.getResources().getStringArray(
									R.array.repeat_mode_items));
			mRepeatListV.setAdapter(adapter);
			mRepeatListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> lv, View v,
						int position, long id) {

					// The row position is passed as the play mode, so the order of
					// repeat_mode_items must match the mode values the video view uses.
					mVideoView.setPlayMode(position);

				}
			});

			// subtitle
			mSubtitleSettings = (ViewAnimator) mView.findViewById(R.id.tab_subtitle);
			mSubtitleListV = (ListView) mView.findViewById(R.id.subtitle_list);
			mCodingListV = (ListView) mView.findViewById(R.id.subtitle_coding_list);
			mSubtitleSwitch = (CheckedTextView) mView.findViewById(R.id.subtitle_switch);
			mSubtitleSelector = mView.findViewById(R.id.subtitle_selector);
			mCurSubtitle = (AlwaysMarqueeTextView) mView.findViewById(R.id.current_subtitle);
			mAdjustBar = (SeekBar) mView.findViewById(R.id.adjust_bar);
			mCurrentAdjust = (TextView) mView.findViewById(R.id.current_adjust);
			mCodingSelector = mView.findViewById(R.id.subtitle_coding);
			mCurCoding = (AlwaysMarqueeTextView) mView.findViewById(R.id.current_coding);
			mSizeBar = (SeekBar) mView.findViewById(R.id.size_bar);
			mCurrentSize = (TextView) mView.findViewById(R.id.current_size);
			mCharsetValues = mContext.getResources().getStringArray(R.array.subtitle_charset_values);
			mCharsetDisps = mContext.getResources().getStringArray(R.array.subtitle_charset_list);
			mCodingListV.setAdapter(new ArrayAdapter<String>(mContext, R.layout.vplayer_list_item_single_choice, mCharsetDisps));

			// Max is 4000, the width of the -2000..2000 ms range.
			mAdjustBar.setMax(SUBTITLE_ADJUST_BAR_MAX - SUBTITLE_ADJUST_BAR_MIN);
			mAdjustBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
					if (fromuser) {
						int subDelay;
						int mod;
						// limit granularity to 100ms
						mod = progress % 100;
						progress -= mod;
						if (mod >= 50) {
							progress += 100;
						}
						subDelay = progress + SUBTITLE_ADJUST_BAR_MIN;

						mVideoView.setSubDelay(subDelay);
						mCurrentAdjust.setText(Float.toString(
								(float) subDelay / 1000)
								+ "s");
					}

				}
			});

			mSubtitleSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckedTextView checkV = (CheckedTextView) v;
					// The state is flipped first, then the new value is stored as the class-wide
					// gate on VideoView and the subtitle controls are refreshed to match.
					checkV.toggle();
					boolean check = checkV.isChecked();
					VideoView.setSubGate(check);
					updateSubtitleSetting(check);
				}
			});

			mSubtitleSelector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the subtitle list only when there is something to pick, and scrolls to
					// the checked row.
					if (mSubtitles != null && mSubtitles.length > 0) {
						mSubtitleSettings
								.setDisplayedChild(1);
						mSubtitleListV.smoothScrollToPosition(mSubtitleListV.getCheckedItemPosition());
					}
				}
			});

			mSubtitleListV
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> lv, View v,
								int position, long id) {
							mVideoView.switchSub(position);
							// Rows follow mSubtitles order, so one position indexes both the
							// player's subtitle and its display name.
							mCurSubtitle.setText(mSubtitles[position]);
							mSubtitleSettings
									.setDisplayedChild(0);
						}
					});
			
			mCodingSelector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The charset page is gated on having subtitles, like the subtitle list.
					if (mSubtitles != null && mSubtitles.length > 0) {
						mSubtitleSettings.setDisplayedChild(2);
						mCodingListV.smoothScrollToPosition(mCodingListV.getCheckedItemPosition());
					}
				}
			});
			
			mCodingListV
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> lv, View v,
								int position, long id) {
							// The same row gives both the shown name and the charset value passed
							// to the player.
							mVideoView.setSubCharset(mCharsetValues[position]);
							mCurCoding.setText(mCharsetDisps[position]);
							mSubtitleSettings.setDisplayedChild(0);
						}
					});
			mSizeBar.setMax(SUBTITLE_SIZE_BAR_MAX - SUBTITLE_SIZE_BAR_MIN);
			mSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
					if (fromuser) {
						// Progress 7 gives size 25.
						int size = progress + SUBTITLE_SIZE_BAR_MIN;

						mVideoView.setSubFontSize(size);
						mCurrentSize.setText(Integer.toString(size));
					}
				}
			});

			// audio track
			mTrackListV = (ListView) mView.findViewById(R.id.tab_track);
			mTrackListV
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> lv, View v,
								int position, long id) {
							// Track rows exist only after onShow has filled mTracks from a
							// non-empty list.
							if (mTracks != null && mTracks.length > 0) {
								mVideoView.switchTrack(position);
							}
						}
					});
			// 3d mode
			m3DModeListV = (ListView) mView.findViewById(R.id.tab_3d);
			// The 3D mode names are read once here; unlike the tracks, they are not reloaded on
			// later shows.
			m3DModes = mVideoView.get3DModeList();
			m3DModeListV.setAdapter(new ArrayAdapter<String>(mContext,
					R.layout.vplayer_list_item_single_choice, m3DModes));
			m3DModeListV
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> lv, View v,
								int position, long id) {
							if (m3DModes != null && m3DModes.length > 0) {
								mVideoView.set3DMode(position);
							}
						}
					});

			// Defaults: adjust progress 2000 maps to a 0 ms delay shown as 0.0s, charset row 0 is
			// checked, and size progress (32-18)/2 = 7 means size 25; updateSubtitleSetting
			// overwrites these from the player when subtitles are on.
			int defProgress = -SUBTITLE_ADJUST_BAR_MIN;
			mAdjustBar.setProgress(defProgress);
			mCurrentAdjust.setText(Float.toString((float) (defProgress + SUBTITLE_ADJUST_BAR_MIN) / 1000) + "s");
			mCurCoding.setText(mCharsetDisps[0]);
			mCodingListV.setItemChecked(0, true);
			defProgress = (SUBTITLE_SIZE_BAR_MAX - SUBTITLE_SIZE_BAR_MIN) / 2;
			mSizeBar.setProgress(defProgress);
			mCurrentSize.setText(Integer.toString(defProgress + SUBTITLE_SIZE_BAR_MIN));
		}

		return mView;
	}

	@Override
	public FrameLayout.LayoutParams getLayoutParams() {
		if (mLayoutParams == null) {
			mLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		}

		return mLayoutParams;
	}

	private View getTabIndicator(int resId) {
		// Inflates a custom tab label and puts the text into its android.R.id.title view.
		View view = View.inflate(mContext, R.layout.vplayer_tab_indicator, null);
		TextView titleTv = (TextView) view.findViewById(android.R.id.title);
		titleTv.setText(resId);
		return view;
	}

	@Override
	public void onShow() {
		// The play mode value is used directly as the row index.
		mRepeatListV.setItemChecked(mVideoView.getPlayMode(), true);
		mRepeatListV.smoothScrollToPosition(mVideoView.getPlayMode());
		mSubtitleSettings.setDisplayedChild(0);
		boolean subGate = VideoView.getSubGate();
		mSubtitleSwitch.setChecked(subGate);
		updateSubtitleSetting(subGate);


		// When the list is null or empty, mTracks and the track adapter keep whatever the last
		// non-empty list set.
		MediaPlayer.TrackInfoVendor[] tracks = mVideoView.getTrackList();
		if (tracks != null && tracks.length > 0) {
			mTracks = new String[tracks.length];
			for (int i = 0; i < tracks.length; i++) {
				try {
					// A charset of "UNKNOWN", in any case, or an unsupported one is decoded as
					// UTF-8.
					if (tracks[i].charset.equalsIgnoreCase("UNKNOWN")) {
						mTracks[i] = new String(tracks[i].name, "UTF-8");
					} else {
						mTracks[i] = new String(tracks[i].name,
								tracks[i].charset);
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "##########unsupported charset: "
							+ tracks[i].charset);
					e.printStackTrace();
					// This Charset overload throws no checked exception, so the fallback cannot
					// fail the way the name-based call did.
					mTracks[i] = new String(tracks[i].name, Charset.forName("UTF-8"));
				}
			}
			// The current track is used as the row index into mTracks.
			int trackIndex = mVideoView.getCurTrack();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.vplayer_list_item_single_choice, mTracks);
			mTrackListV.setAdapter(adapter);
			mTrackListV.setItemChecked(trackIndex, true);
			mTrackListV.smoothScrollToPosition(trackIndex);
		}

		// The current 3D mode is also used directly as the row index into m3DModes.
		int mode3D = mVideoView.getCurrent3DMode();
		m3DModeListV.setItemChecked(mode3D, true);
		m3DModeListV.smoothScrollToPosition(mode3D);
	}

	@Override
	public void onHide() {
	}

	@Override
	public void setHideTimeOut(int timeOut) {
	}

	/**
	 * Called from onShow and from the subtitle switch click, with the gate value to apply.
	 */
	private void updateSubtitleSetting(boolean gate) {
		boolean enable = gate;
		if (enable) {

			MediaPlayer.SubInfo[] subs = mVideoView.getSubList();
			if (subs != null && subs.length > 0) {
				mSubtitles = new String[subs.length];
				for (int i = 0; i < subs.length; i++) {
					try {
						// Same decoding rule as track names: UNKNOWN in any case means UTF-8, and
						// an unsupported charset falls back to UTF-8.
						if (subs[i].charset.equalsIgnoreCase("UNKNOWN")) {
							mSubtitles[i] = new String(subs[i].name, "UTF-8");
						} else {
							mSubtitles[i] = new String(subs[i].name,
									subs[i].charset);
						}
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, "##########unsupported encoding: "
								+ subs[i].charset);
						e.printStackTrace();
						mSubtitles[i] = new String(subs[i].name, Charset.forName("UTF-8"));
					}
				}

				// getCurSub is used as an index into mSubtitles, so it must lie within
				// 0..subs.length-1.
				int subIndex = mVideoView.getCurSub();
				mCurSubtitle.setText(mSubtitles[subIndex]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
						R.layout.vplayer_list_item_single_choice, mSubtitles);
				mSubtitleListV.setAdapter(adapter);
				mSubtitleListV.setItemChecked(subIndex, true);


				int subDelay = mVideoView.getSubDelay();
				// Adding the max equals subtracting the minimum because the range is symmetric: a
				// delay of -500 ms gives progress 1500.
				mAdjustBar.setProgress(subDelay + SUBTITLE_ADJUST_BAR_MAX);
				mCurrentAdjust.setText(Float.toString((float) subDelay / 1000) + "s");
				String coding = mVideoView.getSubCharset();
				// Checks the first charset value that matches, ignoring case; with no match, the
				// previous label and checked row stay.
				for (int i = 0; i < mCharsetValues.length; i++) {
					if (mCharsetValues[i].equalsIgnoreCase(coding)) {
						mCurCoding.setText(mCharsetDisps[i]);
						mCodingListV.setItemChecked(i, true);
						break;
					}
				}
				int size = mVideoView.getSubFontSize();
				// Font size 20 gives progress 2.
				mSizeBar.setProgress(size - SUBTITLE_SIZE_BAR_MIN);
				mCurrentSize.setText(Integer.toString(size));
			} else {
				// With the gate on but no subtitles, the controls are still disabled.
				enable = false;
			}
		}

		// The switch itself is never disabled here, only the controls that depend on it.
		mSubtitleSelector.setEnabled(enable);
		mAdjustBar.setEnabled(enable);
		mCodingSelector.setEnabled(enable);
		mSizeBar.setEnabled(enable);
	}
}
