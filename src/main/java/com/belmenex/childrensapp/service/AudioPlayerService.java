/*
 * Plays audio tracks from the application's shared play list inside a bound service and reports
 * progress and state to the app's screens over Messengers. Client commands reach ServiceHandler
 * through serviceMessenger, while network replies and the two private timers land in callback
 * through delayedHandler. A track starts in playCurrent, which posts LOCAL_AUDIO_PLAY for a
 * finished download or requests a terminal url; the reply resets the player and calls
 * prepareAsync, onPrepared starts playback, and onCompletion posts PLAY_NEXT when not looping. The
 * current place lives in application.playPosition and groupPosition, with series episodes kept in
 * application.playGroups keyed by series id. A screen gets replies only after it has registered
 * its replyTo Messenger.
 */
package com.belmenex.childrensapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.common.NetworkType;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.DetailInfoDatas;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.datas.TerminalInfoDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.receiver.PhoneReceiver;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Implements the player, network and call-state callbacks itself, so the MediaPlayer, NetworkType
 * and PhoneReceiver all report into the same instance fields that the two handlers read and
 * change.
 */
public class AudioPlayerService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, NetworkType.NetworkChangeListener, PathConstants,
		PhoneReceiver.CallStateListener {
	/**
	 * Also the tag of every Volley request, so request.cancel(TAG) drops any pending detail,
	 * terminal or list request before a new one is configured.
	 */
	public static final String TAG = AudioPlayerService.class.getSimpleName();
	
	/**
	 * Shared application object that holds playList, playGroups, playPosition and groupPosition;
	 * both handlers read and write these fields, so they define which track is current.
	 */
	private ChildrenApplication application = null;
	private ChildToast toast = null;
	/**
	 * Delivers network replies and the two private timer codes to callback; it is separate from
	 * handler, which takes only client commands.
	 */
	private MessageHandler delayedHandler = null;
	/**
	 * One request object reused for every call; configure or configureCached is called on it again
	 * before each execute.
	 */
	private VolleyRequest request = null;
	private TerminalInfoDatas terminalInfo = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Reply channel of the player screen, set by INIT_AUDIO_PLAY_UI. Every send to it is guarded,
	 * so nothing reaches the UI while it is null.
	 */
	private Messenger uiMessenger = null;

	/**
	 * infoMessenger is set by MAIN_ACTIVITY and also gets UPDATE_MAINACTIVITY_HISTORY; the other
	 * three are set by PROGRAM_LIST_ACTIVITY, CATEGORY_LIST_ACTIVITY and COMPILATION_ACTIVITY, and
	 * all four get AUDIO_PLAYER_SERVICE_IS_PLAYING.
	 */
	private Messenger infoMessenger = null;
	private Messenger statusMessenger = null;
	private Messenger stateMessenger = null;
	private Messenger pauseStateMessenger = null;
	private AudioManager audioManager = null;
	/**
	 * Wraps handler; onBind hands out its binder, and the service also posts PLAY_NEXT to itself
	 * through it.
	 */
	public Messenger serviceMessenger = null;
	private ServiceHandler handler = null;
	private Observable ticker = null;
	private Subscriber tickSubscriber = null;
	/**
	 * Last known play offset in milliseconds, kept current by the ticker. Zero means the current
	 * track has not reported an offset yet: playCurrent, startPlayback and onError reset it, and
	 * most pause, resume and history paths act only while it is above zero.
	 */
	private int playPosition = 0;
	/**
	 * Rebuilt by each saveHistory for the category of the current item; seriesHistoryDb is created
	 * once and stores single series episodes.
	 */
	private VideoInfoCache historyDb = null;
	private VideoInfoCache seriesHistoryDb = null;
	private DownloadDb downloadDb = null;
	private TelephonyManager telephonyManager = null;
	private NetworkType networkType = null;
	/**
	 * Starts true; onNetworkChanged clears it on its first call and acts only on the calls after
	 * that.
	 */
	private boolean skipNetworkCheck = true;

	/**
	 * Set once a url or file path is about to be prepared and cleared by playCurrent;
	 * onNetworkChanged reloads the track while it is still false.
	 */
	private boolean hasLoaded = false;
	private int bufferPercent = 0;
	/**
	 * Set only by BUFFERING_START in onInfo and cleared by msgPlay and playCurrent; while it is
	 * set, onBufferingUpdate forwards each percentage to the UI.
	 */
	private boolean buffering = false;

	/**
	 * Private codes handled only in callback: msgPlay resumes after a buffering pause,
	 * msgCheckStall checks 1.5 seconds after startPlayback whether the track is stuck at its
	 * start.
	 */
	final private int msgPlay = 0x309;
	final private int msgCheckStall = 0x378;
	/**
	 * Set by onError and cleared by startPlayback; msgCheckStall does nothing while it is set.
	 */
	private boolean hasError = false;
	/**
	 * Paging state of the category list, filled by message 135: loadedCount and totalCount drive
	 * loadPrograms, and parentId and parentName are copied onto each item of later pages.
	 */
	private CategoryDatas category = null;
	private int loadedCount = 0;
	private int totalCount = 0;
	/**
	 * Set by message 137 or by onPrepared when the last item starts; while it is true, every
	 * PROGRAM_LIST_REQUEST reply also sends message 136 to the UI.
	 */
	private boolean listEnded = false;
	private int parentId = 0;
	private String parentName = null;
	/**
	 * Registered for phone state broadcasts in onCreate with this service as its callback, which
	 * routes to onRinging and onOffhook.
	 */
	private PhoneReceiver phoneReceiver = null;

	/**
	 * Runs on delayedHandler for the network replies configured with it and for the private
	 * timers. A reply counts only when failureMessage equals "request_success"; its action is
	 * parsed after that check.
	 */
	private Handler.Callback callback = new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Appends the page's items of media type 1 to the shared play list. loadedCount grows
			// by the whole page size, skipped items included; for example a page of 20 with 3 of
			// another media type adds 17 items but moves loadedCount by 20.
			case Constans.PROGRAM_LIST_REQUEST:
				RequestConfig rpConfig = (RequestConfig) msg.obj;
				if ("request_success".equals(rpConfig.failureMessage)) {
					ProgramDatas datas = ResponseParser.parseProgram(rpConfig.action);
					if (datas != null && datas.getList() != null
							&& datas.getList().size() > 0) {
						List<VideoInfoData> play_list = application.getPlayList();
						// The reply's total replaces the one given by message 135.
						totalCount = datas.getTotalNum();
						for (int i = 0; i < datas.getList().size(); i++) {
							if (datas.getList().get(i).getMediaType() == 1) {
								ProgramList program = datas.getList().get(i);
								VideoInfoData category_data = null;
								if (program != null) {
									category_data = new VideoInfoData();
									category_data.setmParentId(parentId);
									category_data.setmParentName(parentName);
									category_data.setmVideoId(program.getId());
									category_data.setmVideoName(program.getName());
									category_data.setmType(program.getType());
									category_data.setmMediaType(program.getMediaType());
									// Items without their own image take the category logo when a
									// category is set.
									if (program.getImageUrl() != null
											&& !TextUtils.isEmpty(program.getImageUrl())) {
										category_data.setmImageUrl(program.getImageUrl());
									} else if (category != null) {
										category_data.setmImageUrl(category.getLogo());
									}
									category_data.setmPlayReserve(program.getPlayReserve());
									category_data.setmPlayReserverUrl(program.getPlayReserverUrl());
									category_data.setmProgramListUrl(program.getProgramListUrl());
									category_data.setmDetailUrl(program.getDetailUrl());
									// Only the first charge entry fills the price fields.
									if (program.getCharge() != null && program.getCharge().size() > 0) {
										category_data.setmFree(program.getCharge().get(0).getFree());
										category_data.setmProductid(program.getCharge().get(0).getProductid());
										category_data.setmProductprice(program.getCharge().get(0).getProductprice());
									}
									category_data.setmTerminalStateUrl(program.getTerminalStateUrl());
									// New items start with no history offset, no play url and no
									// compilation; the compilation fields are filled below only
									// for a category of type "1".
									category_data.setmHistoryTime(0);
									category_data.setmTotalTime(0);
									category_data.setmIsFromHistory(0);
									category_data.setmPlayCount(program.getPlaycount());
									category_data.setmPlayUrl(null);
									category_data.setmDuration(program.getDuration());
									category_data.setmCompilationId(-1);

									// Items of a type "1" category point their compilation at the
									// category, so saveHistory later files them as series episodes
									// under the category id.
									if (category != null
											&& "1".equals(category.getType())) {
										category_data
												.setmCompilationImage(category
														.getLogo());
										category_data
												.setmCompilationId(category.getId());
										category_data
												.setmCompilationName(category
														.getName());
									} else if (program.getType() == 2) {
										category_data.setmCompilationId(-1);
										category_data.setmCompilationName("");
									}
								}
								if (category_data != null) {
									play_list
											.add(category_data);
								}
							}
							
						}

						// Message 138 goes out only when loadedCount equals totalCount, e.g. 40 of
						// 40 sends it and 20 of 40 does not.
						loadedCount = loadedCount + datas.getList().size();
						application.playList = play_list;
						if (loadedCount == totalCount) {
							notifyLoadComplete();
						}
					} else {
						// An empty page also sends 138; a failed or unparsable reply sends nothing
						// here.
						if (datas != null && datas.getList() != null
								&& datas.getList().size() <= 0) {
							notifyLoadComplete();
						}
					}
				}

				// Runs for every reply of this kind, whether it succeeded or not.
				if (listEnded && uiMessenger != null) {
					try {
						Message enMsg = Message.obtain();
						enMsg.what = 136;
						uiMessenger.send(enMsg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			// Turns a series detail reply into a group of playable episodes stored in playGroups
			// under the series id. The series is located in the play list by the id in the token;
			// episodes inherit the parent, compilation and detail fields of that list item.
			case Constans.DETAIL_REQUEST:
				RequestConfig diConfig = (RequestConfig) msg.obj;
				if ("request_success".equals(diConfig.failureMessage)) {
					DetailInfoDatas datas = ResponseParser
							.parseDetailInfo(diConfig.action);
					// Only replies of type "series" are handled; any other type reports -1.
					if (datas != null && "series".equals(datas.getType())) {
						if (datas.getSeriesList() != null
								&& datas.getSeriesList().getList() != null
								&& datas.getSeriesList().getList().size() > 0) {
							List<SeriesList> seriesList = datas.getSeriesList()
									.getList();
							if (seriesList != null && seriesList.size() > 0) {
								int seriesId = -1;
								if (diConfig.token != null) {
									// The token is the video id passed to configureCached as
									// String.valueOf, so it parses as an int.
									seriesId = Integer
											.parseInt(diConfig.token);

									List<VideoInfoData> play_list = application
											.getPlayList();
									// Stays -1 when the series is no longer in the play list,
									// which then reports -1.
									int position = -1;
									if (play_list != null && play_list.size() > 0) {
										for (int i = 0; i < play_list.size(); i++) {
											if (seriesId == play_list.get(i)
													.getmVideoId()) {
												position = i;
												break;
											}
										}
									}

									if (position >= 0) {
										List<VideoInfoData> play_list2 = application
												.getPlayList();
										VideoInfoData current_video = null;
										if (play_list2 != null
												&& play_list2.size() > position) {
											current_video = play_list2
													.get(position);
										}

										List<VideoInfoData> series_list = new ArrayList<VideoInfoData>();
										for (int i = 0; i < seriesList.size(); i++) {
											if (seriesList.get(i)
													.getMediaType() == 1) {
												VideoInfoData videoInfo = new VideoInfoData();
												videoInfo.setmParentId(current_video
														.getmParentId());
												videoInfo
														.setmParentName(current_video
																.getmParentName());
												videoInfo.setmVideoId(seriesList
														.get(i).getId());
												videoInfo.setmVideoName(seriesList
														.get(i).getName());
												videoInfo.setmCompilationId(current_video.getmVideoId());
												videoInfo.setmCompilationName(current_video.getmVideoName());
												videoInfo.setmCompilationImage(current_video.getmImageUrl());
												// Episodes are marked type 2 and play directly,
												// while the list item that owns them stays type 1
												// and is resolved through playGroups.
												videoInfo.setmType(2);
												videoInfo
														.setmMediaType(seriesList
																.get(i)
																.getMediaType());
												videoInfo.setmDetailUrl(current_video.getmDetailUrl());
												videoInfo.setmPlayCount(seriesList
														.get(i).getPlaycount());
												videoInfo
														.setmTerminalStateUrl(seriesList
																.get(i)
																.getTerminalStateUrl());
												videoInfo.setmDuration(seriesList
														.get(i).getDuration());
												// Episodes without an image of their own take the
												// series image.
												if (!TextUtils.isEmpty(seriesList
														.get(i).getImage())
														&& seriesList.get(i)
																.getImage() != null) {
													videoInfo
															.setmImageUrl(seriesList
																	.get(i)
																	.getImage());
												} else {
													videoInfo.setmImageUrl(current_video.getmImageUrl());
												}

												series_list.add(videoInfo);
											}
										}

										if (series_list != null
												&& series_list.size() > 0) {
											// The map from getPlayGroups is changed in place and
											// assigned back, replacing any earlier group stored
											// under this id.
											Map<Integer, List<VideoInfoData>> temp = application
													.getPlayGroups();
											temp.put(seriesId, series_list);
											application.playGroups = temp;
											
											// fetchDetail passes true as the last configureCached
											// argument and so plays the series at once from its
											// first item. Preloads and CLICK_TO_REQUEST_SERIES pass
											// false and only report the series id through
											// UPDATE_CHILD_PROGRAM_LIST.
											if(diConfig.cacheEnabled){
												// Playback moves to the series' own list position
												// and its first episode.
												application.playPosition = position;
												application.groupPosition = 0;
												notifyTrackChanged();
												playCurrent();
											}else{
												sendPosition(seriesId);
											}
										} else {
											// Every failure branch of the detail reply reports -1
											// through UPDATE_CHILD_PROGRAM_LIST, so the UI always
											// gets an answer.
											sendPosition(-1);
										}
									} else {
										sendPosition(-1);
									}
								} else {
									sendPosition(-1);
								}
							}else{
								sendPosition(-1);
							}
						}else{
							sendPosition(-1);
						}
					} else {
						sendPosition(-1);
					}
				}else{
					sendPosition(-1);
				}
				break;
			// Reads the stream url of the first urlobj entry. A failed reply, a missing entry or
			// an empty url posts PLAY_NEXT; otherwise the player is reset and prepared
			// asynchronously, and onPrepared takes over once it is ready.
			case Constans.TERMINAL_REQUEST:
				RequestConfig tiConfig = (RequestConfig) msg.obj;
				boolean tiFailed = false, result = false;
				if ("request_success".equals(tiConfig.failureMessage)) {
					terminalInfo = ResponseParser
							.parseTerminalInfo(tiConfig.action);
					if (terminalInfo != null) {
						if (terminalInfo.getUrlobj() != null
								&& terminalInfo.getUrlobj().size() > 0) {
							if (terminalInfo.getUrlobj().get(0).getPlayUrl() != null
									&& !TextUtils.isEmpty(terminalInfo
											.getUrlobj().get(0).getPlayUrl())) {
								result = true;
							} else {
								tiFailed = true;
							}
						} else {
							tiFailed = true;
						}
					} else {
						tiFailed = true;
					}
				} else {
					tiFailed = true;
				}

				if (!tiFailed && result) {
					String playUrl = terminalInfo.getUrlobj().get(0)
							.getPlayUrl().trim();
					
					hasLoaded = true;
					if (mediaPlayer != null) {
						// reset clears the previous track so setDataSource can be called again.
						mediaPlayer.reset();
						if (playUrl != null && !TextUtils.isEmpty(playUrl)) {
							// URLEncoder turns a space into "+", so an existing "+" is parked on a
							// placeholder, raw spaces become "+" and then "%20", and the
							// placeholder turns back into "+". For example "a b+c" becomes
							// "a+b<ph>c", then "a%20b<ph>c", then "a%20b+c".
							String spaceCode = " ";
							if (playUrl.contains(spaceCode)) {
								try {
									spaceCode = URLEncoder.encode(spaceCode,
											"UTF-8");

									// keep already encoded spaces apart while encoding raw ones
									if(playUrl.contains(spaceCode)){
										playUrl = playUrl.replace(spaceCode, "<replace_space_char>");
									}
									
									playUrl = playUrl.replace(" ",
											URLEncoder.encode(" ", "UTF-8"));

									playUrl = playUrl.replace(spaceCode, "%20");
									
									playUrl = playUrl.replace("<replace_space_char>", spaceCode);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}


							// An IOException from setDataSource or prepareAsync is only logged; no
							// PLAY_NEXT follows in that case.
							try {
									mediaPlayer.setDataSource(getApplicationContext(),
											Uri.parse(playUrl));
							
								mediaPlayer.prepareAsync();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// A url that is empty after trim also moves on to the next track.
							Message msgNot = Message.obtain();
							msgNot.what = Constans.PLAY_NEXT;
							try {
								serviceMessenger.send(msgNot);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// A missing or failed play url posts PLAY_NEXT to this service, which moves on
					// to the next track.
					Message msgNot = Message.obtain();
					msgNot.what = Constans.PLAY_NEXT;
					try {
						serviceMessenger.send(msgNot);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			// Posted by playCurrent with the path of a finished download; it follows the same
			// reset, space encoding and prepareAsync steps as a streamed url. A null path does
			// nothing.
			case Constans.LOCAL_AUDIO_PLAY:
				String file_path = (String) msg.obj;
				if (file_path != null) {
					hasLoaded = true;
					String playUrl_downloads = file_path;
					if (mediaPlayer != null) {
						mediaPlayer.reset();
						if (playUrl_downloads != null
								&& !TextUtils.isEmpty(playUrl_downloads)) {
							String spaceCode = " ";
							if (playUrl_downloads.contains(spaceCode)) {
								try {
									spaceCode = URLEncoder.encode(spaceCode,
											"UTF-8");

									if(playUrl_downloads.contains(spaceCode)){
										playUrl_downloads = playUrl_downloads.replace(spaceCode, "<replace_space_char>");
									}
									
									playUrl_downloads = playUrl_downloads.replace(" ",
											URLEncoder.encode(" ", "UTF-8"));

									playUrl_downloads = playUrl_downloads.replace(spaceCode, "%20");
									
									playUrl_downloads = playUrl_downloads.replace("<replace_space_char>", spaceCode);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							try {
								mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(playUrl_downloads));
								mediaPlayer.prepareAsync();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							Message msgNot = Message.obtain();
							msgNot.what = Constans.PLAY_NEXT;
							try {
								serviceMessenger.send(msgNot);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case msgPlay:
				// Posted by onInfo one second after buffering ends. The UPDATE_LOADING_PERCENT
				// reply with false and 100 clears the UI's buffering indicator.
				if (mediaPlayer == null || uiMessenger == null) {
					break;
				}
				buffering = false;
				requestAudioFocus();
				mediaPlayer.start();
				// Reports the play button with arg2 3 and the playing flag read after start.
				notifyPlayState(false);

				Message message = Message.obtain();
				message.obj = false;
				message.arg1 = 100;
				message.what = Constans.UPDATE_LOADING_PERCENT;
				try {
					uiMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				break;
			case msgCheckStall:
				// nudge a player that reports playing but is stuck at the start
				if (mediaPlayer != null && !hasError
						&& mediaPlayer.isPlaying()) {
					// A player that reports playing 1.5 seconds after start but is still at offset
					// 0 gets a pause, a seek to 500 ms and a restart.
					if (mediaPlayer.getCurrentPosition() == 0) {
						mediaPlayer.pause();
						mediaPlayer.seekTo(500);
						mediaPlayer.start();
					}
				}
				break;
			default:
				break;
			}
			// Returning true marks every message as handled, known or not.
			return true;
		}
	};

	/**
	 * Builds the parts in order: the MediaPlayer with its five listeners, audio focus, then
	 * handler and serviceMessenger, then the network and phone-state listeners and the progress
	 * ticker. handler must exist before serviceMessenger, which wraps it, and before onBind is
	 * called.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		application = ChildrenApplication.getInstance();
		if (downloadDb == null) {
			// playCurrent creates the same "AudioDownloads" database again if this field is ever
			// null.
			downloadDb = new DownloadDb(this, "AudioDownloads");
		}
		
		toast = new ChildToast(this);
		// Routes messages to callback, so network replies and the private timers share one entry
		// point.
		delayedHandler = new MessageHandler(callback);
		request = new VolleyRequest(getApplicationContext());
		mediaPlayer = new MediaPlayer();
		
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnInfoListener(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		requestAudioFocus();
		handler = new ServiceHandler(this);
		//获取当前handler的Messenger对象
		serviceMessenger = new Messenger(handler);
		networkType = new NetworkType(this);
		networkType.listener = this;
		phoneReceiver = new PhoneReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		phoneReceiver.callback = this;
		registerReceiver(phoneReceiver, filter);
		// Ticks every second on an Rx computation thread; onNext reads the player from that
		// thread.
		ticker = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation());
		tickSubscriber = new Subscriber() {
			@Override
			public final void onCompleted() {
			}

			@Override
			public final void onError(Throwable e) {
			}

			// Sends UPDATE_PROGRESS with the position and duration, and records the position,
			// only while playing.
			@Override
			public final void onNext(Object o) {
				if (uiMessenger != null && mediaPlayer != null
						&& mediaPlayer.isPlaying()) {
					Message msg = Message.obtain();
					msg.what = Constans.UPDATE_PROGRESS;
					msg.arg1 = mediaPlayer.getCurrentPosition();
					msg.arg2 = mediaPlayer.getDuration();
					// Keeps playPosition current, so pause, history and resume checks see the
					// latest offset.
					playPosition = mediaPlayer.getCurrentPosition();
					try {
						uiMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// One subscription for the service's life; the ticks act only while playing.
		ticker.subscribe(tickSubscriber);
	}

	/**
	 * Held in a field so the same listener is passed to requestAudioFocus and abandonAudioFocus.
	 */
	AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public final void onAudioFocusChange(final int focusChange) {
			// Transient loss is handled through PAUSE_PLAY. Permanent loss pauses and gives focus
			// up; it is requested again on the next toggle or track change.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (handler != null) {
					handler.sendEmptyMessage(Constans.PAUSE_PLAY);
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				pauseForFocus();
				if (focusListener != null) {
					audioManager.abandonAudioFocus(focusListener);
				}
				break;
			default:
				break;
			}
		}
	};

	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public final void onCallStateChanged(final int state,
				final String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				pauseIfPlaying();
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Asks for full focus on the music stream through focusListener, which then receives later
	 * focus changes.
	 */
	private void requestAudioFocus() {
		if (focusListener != null) {
			audioManager.requestAudioFocus(focusListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	/**
	 * Records the offset before pausing, so playPosition normally stays above zero and a later
	 * PLAY_OR_PAUSE can resume through startPlayback.
	 */
	private void pauseForFocus() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			playPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			notifyPlayState(false);
		}
	}

	/**
	 * Answers a detail request with UPDATE_CHILD_PROGRAM_LIST, carrying the series id in arg1 on
	 * success and -1 on any failure.
	 */
	private void sendPosition(int position) {
		if (uiMessenger != null) {
			Message message = Message.obtain();
			message.arg1 = position;
			message.what = Constans.UPDATE_CHILD_PROGRAM_LIST;
			try {
				uiMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	//将Messenger对象的IBinder传递给所有绑定过来的客户端
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Every client shares this single handler. A client is only known through the replyTo of
		// its registration message (INIT_AUDIO_PLAY_UI, MAIN_ACTIVITY, PROGRAM_LIST_ACTIVITY,
		// COMPILATION_ACTIVITY or CATEGORY_LIST_ACTIVITY).
		return serviceMessenger.getBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Tells the non-UI screens that nothing plays, stops phone listening, releases the player and
	 * empties the command queue, then cancels pending requests, the ticker subscription and the
	 * network listener before the superclass call.
	 */
	@Override
	public void onDestroy() {
		clearStates();
		
		if(phoneReceiver != null){
			phoneReceiver.stopListening();
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(phoneReceiver);
		
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		if (delayedHandler != null) {
			delayedHandler.release();
			delayedHandler = null;
		}
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		request.cancel(TAG);
		if (tickSubscriber != null && !tickSubscriber.isUnsubscribed()) {
			tickSubscriber.unsubscribe();
		}
		
		if(networkType != null){
			networkType.unregister();
		}
		super.onDestroy();
	}
	
	/**
	 * Only a non-looping track moves on: PLAY_NEXT goes to this service and the UI is shown a
	 * stopped play button, arg1 0 and arg2 3, the same convention notifyPlayState uses.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!mp.isLooping()) {
			Message msg = Message.obtain();
			msg.what = Constans.PLAY_NEXT;
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (uiMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = 0;
				message.arg2 = 3;
				message.what = Constans.UPDATE_PLAY_BUTTON_STATUS;
				try {
					uiMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Forwards percentages only during a buffering pause begun in onInfo; obj true keeps the UI's
	 * loading indicator shown until msgPlay sends false.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(buffering){
			if (uiMessenger != null) {
				bufferPercent = percent;

				Message message = Message.obtain();
				message.obj = true;
				message.arg1 = bufferPercent;
				message.what = Constans.UPDATE_LOADING_PERCENT;
				try {
					uiMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Buffering events count only after the ticker has recorded an offset and the track is past 20
	 * seconds; earlier ones are ignored. BUFFERING_START pauses and shows the loading state,
	 * BUFFERING_END schedules msgPlay one second later to resume.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (playPosition > 0) {
			if (mp != null) {
				if(mp.getCurrentPosition() > 20000){
					switch (what) {
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							if (mp != null && uiMessenger != null) {
								buffering = true;
								if (playPosition > 0 && mp.isPlaying()) {
									mp.pause();
								}
								notifyPlayState(true);

								Message message = Message.obtain();
								message.obj = true;
								message.arg1 = bufferPercent;
								message.what = Constans.UPDATE_LOADING_PERCENT;
								try {
									uiMessenger.send(message);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							break;
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							delayedHandler.sendEmptyMessageDelayed(msgPlay, 1000L);
							break;
						default:
							break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returning false lets MediaPlayer go on to call onCompletion, which posts PLAY_NEXT unless
	 * looping; the reset offset and hasError stop the stall check and the pause paths from acting
	 * on the failed track.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playPosition = 0;
		hasError = true; 

		return false;
	}

	/**
	 * Starts the prepared track, then looks ahead when NetworkUtils allows the current network. If
	 * the next list item is a series whose episodes are not loaded, its detail is preloaded with
	 * configureCached(..., false), so the reply only reports the series id. When the current item
	 * is the last one, listEnded is set and loadPrograms asks for more.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		startPlayback();

		boolean mobile_download = NetworkUtils.checkMobileNetSwitch(this);
		if (mobile_download) {
			int position = application.playPosition;
			List<VideoInfoData> list = application.getPlayList();
			// A next item exists while position is below size - 1; with 5 items, positions 0 to 3
			// look ahead and position 4 loads more.
			if (list != null && position < list.size() - 1) {

				// preload the details of the next series
				if (list.get(position).getmType() == 2) {
					if (list.get(position + 1).getmType() == 1) {
						VideoInfoData next_video = list.get(position + 1);

						Map<Integer, List<VideoInfoData>> temp = application
								.getPlayGroups();
						if (temp == null
								|| !temp.containsKey(next_video.getmVideoId())
								|| temp.get(next_video.getmVideoId()).size() <= 0) {
							// Drops other pending requests under TAG before the preload starts.
							request.cancel(TAG);
							String url = next_video.getmDetailUrl();
							if (url != null) {
								// Each "%" already in the url is doubled so String.format keeps it
								// literal, e.g. "a%20b" becomes "a%%20b" and comes out as "a%20b",
								// while usertoken gets "%s" back and isPagination gets "0".
								url = CommonUtils
										.appendUrlParam(
												url.replace("%", "%%"),
												"usertoken=%1$s&isPagination=%2$s&type=AndroidMobile");
								String request_url = String
										.format(url, "%s", "0")
										.trim();
								request.configureCached(delayedHandler,
										request_url, TAG,
										String.valueOf(next_video.getmVideoId()), false);
								request.execute();
							}
						}
					}
				} else {
					// For a series item the look-ahead happens only while its last episode plays,
					// e.g. groupPosition 4 of a five-episode group.
					int groupPosition = application.groupPosition;
					Map<Integer, List<VideoInfoData>> temp = application
							.getPlayGroups();
					List<VideoInfoData> series = temp
							.get(list.get(position).getmVideoId());
					if (series != null
							&& series.size() > 0
							&& groupPosition == series.size() - 1) {
						if (list.get(position + 1).getmType() == 1) {
							VideoInfoData next_video = list.get(position + 1);

							if (temp == null
									|| !temp.containsKey(next_video
											.getmVideoId())
									|| temp.get(next_video.getmVideoId()).size() <= 0) {
								request.cancel(TAG);
								String url = next_video.getmDetailUrl();
								if (url != null) {
									url = CommonUtils
											.appendUrlParam(
													url.replace("%", "%%"),
													"usertoken=%1$s&isPagination=%2$s&type=AndroidMobile");
									String request_url = String
											.format(url,
													"%s",
													"0")
											.trim();
									request.configureCached(
											delayedHandler, request_url, TAG, String
													.valueOf(next_video
															.getmVideoId()), false);
									request.execute();
								}
							}
						}
					}
				}
			} else {
				listEnded = true;
				loadPrograms();
			}
		}
	}

	/**
	 * Starts or resumes the prepared player and does the per-start work: clears the error flag and
	 * offset, applies the play mode read from preferences with default 1, records history for the
	 * current positions and schedules the stall check 1.5 seconds later.
	 */
	private void startPlayback() {
		if (mediaPlayer != null) {
			hasError = false; 
			
			playPosition = 0;
			mediaPlayer.start();
			notifyPlayState(false);
			setLoopMode(PreferenceUtil.getInt(this,
					"playModel", 1));
			saveHistory(application.playPosition,
					application.groupPosition);
			delayedHandler.sendEmptyMessageDelayed(msgCheckStall, 1500L);
		}
	}
	
	/**
	 * isPause only changes arg2 for the UI (2 or 3); every other listener gets
	 * AUDIO_PLAYER_SERVICE_IS_PLAYING with the playing flag. A RemoteException from one send skips
	 * the remaining listeners.
	 */
	private void notifyPlayState(boolean isPause) {
		// Nothing is reported once the player has been released.
		if (mediaPlayer == null) {
			return;
		}
		try {
			if (uiMessenger != null) {
				Message message = Message.obtain();
				// arg1 follows isPlaying at send time, not the isPause argument.
				message.arg1 = (mediaPlayer.isPlaying() ? 1 : 0);
				if(isPause){
					message.arg2 = 2;
				}else{
					message.arg2 = 3;
				}
				message.what = Constans.UPDATE_PLAY_BUTTON_STATUS;
				uiMessenger.send(message);
			}

			if (infoMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = (mediaPlayer.isPlaying() ? 1 : 0);
				message.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
				infoMessenger.send(message);
			}

			if (statusMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = (mediaPlayer.isPlaying() ? 1 : 0);
				message.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
				statusMessenger.send(message);
			}

			if (stateMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = (mediaPlayer.isPlaying() ? 1 : 0);
				message.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
				stateMessenger.send(message);
			}

			if (pauseStateMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = (mediaPlayer.isPlaying() ? 1 : 0);
				message.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
				pauseStateMessenger.send(message);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports not playing to every screen except the UI, whatever the player's state; a
	 * RemoteException from one send skips the remaining ones.
	 */
	private void clearStates(){
		try {
		
			if (infoMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = 0;
				message.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
				infoMessenger.send(message);
			}

			if (statusMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = 0;
				message.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
				statusMessenger.send(message);
			}

			if (stateMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = 0;
				message.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
				stateMessenger.send(message);
			}

			if (pauseStateMessenger != null) {
				Message message = Message.obtain();
				message.arg1 = 0;
				message.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
				pauseStateMessenger.send(message);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the UI to refresh its track data with UPDATE_AUDIO_UI_DATA, arg2 2; callers send it
	 * before playCurrent loads the new track.
	 */
	private void notifyTrackChanged(){
		if(uiMessenger != null){
			Message message = Message.obtain();
			message.arg1 = 0;
			message.arg2 = 2;
			message.what = Constans.UPDATE_AUDIO_UI_DATA;
			try {
				uiMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Pauses only once the ticker has recorded an offset; unlike pauseForFocus it leaves
	 * playPosition as it is.
	 */
	private void pauseIfPlaying(){
		if (mediaPlayer != null && playPosition > 0 && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			notifyPlayState(false);
		}
	}
	
	/**
	 * Loads the track at application.playPosition: for a series item (type 1) the episode at
	 * groupPosition in its playGroups entry, otherwise the list item itself. A finished download
	 * whose file still exists is posted as LOCAL_AUDIO_PLAY; anything else requests a terminal
	 * url. A missing or too short series group loads nothing.
	 */
	private void playCurrent() {
		// Clears per-track state so onNetworkChanged and the buffering checks treat the new track
		// as not yet loaded.
		hasLoaded = false;
		buffering = false;
		playPosition = 0;
		int position = application.playPosition;
		int groupPosition = application.groupPosition;
		List<VideoInfoData> list = application.getPlayList();
		VideoInfoData video_data = null;

		if (list != null && list.size() > position) {
			if (list.get(position).getmType() == 1) {
				Map<Integer, List<VideoInfoData>> temp = application
						.getPlayGroups();
				if (temp != null
						&& temp.containsKey(list.get(position).getmVideoId())) {
					List<VideoInfoData> group = temp.get(list.get(position)
							.getmVideoId());
					if (group != null && group.size() > groupPosition) {
						video_data = group.get(groupPosition);
					}
				}
			} else {
				video_data = list.get(position);
			}

			if (video_data != null) {
				if (downloadDb == null) {
					downloadDb = new DownloadDb(this, "AudioDownloads");
				}

				// Cancels pending requests first, so a late terminal reply for an earlier track
				// cannot start that track.
				request.cancel(TAG);

				// play the downloaded file when it is complete, else fetch the stream url
				if (downloadDb.isExistById(video_data.getmVideoId())) {
					VideoInfoData download_video = downloadDb.queryByVideoId(video_data.getmVideoId());
					// A row that exists but is unfinished, or whose file is gone, falls back to
					// streaming.
					if (download_video.getmIsFinish() == 1 && FileUtils
							.isFileExists(download_video.getmFilePath())) {
						String file_path = download_video.getmFilePath();
						Message message1 = delayedHandler.handler.obtainMessage();
						message1.what = Constans.LOCAL_AUDIO_PLAY;
						message1.obj = file_path;
						delayedHandler.sendMessage(message1);
					} else {
						// Streaming starts only when NetworkUtils.checkMobileNetSwitch allows it;
						// otherwise nothing is loaded and nothing is reported.
						boolean mobile_download = NetworkUtils
								.checkMobileNetSwitch(this);
						if (mobile_download) {
							request.cancel(TAG);
							String url = video_data.getmTerminalStateUrl();
							if (url != null) {
								// Doubled "%" signs survive String.format, mid is filled with 0
								// and usertoken gets "%s" back, e.g. "x%3D" stays "x%3D".
								url = CommonUtils
										.appendUrlParam(
												url.replace("%", "%%"),
												"usertoken=%1$s&mid=%2$d&type=AndroidMobile");
								String request_url = String.format(url, "%s",
										0).trim();
								request.configure(delayedHandler,
										Constans.TERMINAL_REQUEST,
										request_url, TAG);
								request.execute();
							}
						}
					}
				} else {
					boolean mobile_download = NetworkUtils
							.checkMobileNetSwitch(this);
					if (mobile_download) {
						request.cancel(TAG);
						String url = video_data.getmTerminalStateUrl();
						if (url != null) {
							url = CommonUtils
									.appendUrlParam(
											url.replace("%", "%%"),
											"usertoken=%1$s&mid=%2$d&type=AndroidMobile");
							String request_url = String.format(url, "%s",
									0).trim();
							request.configure(delayedHandler,
									Constans.TERMINAL_REQUEST,
									request_url, TAG);
							request.execute();
						}
					}
				}
			}
		}
	}

	/**
	 * Maps the parent name to one of four category words by comparing it with the localized string
	 * resources, falling back to "Song", and sends it to the main screen as
	 * UPDATE_MAINACTIVITY_HISTORY.
	 */
	private void notifyMediaType(VideoInfoData video_data){
		if(infoMessenger != null){
			Message message = Message.obtain();
			String mediaType = "Song";
			String parentName = video_data.getmParentName();
			if (getResources().getString(R.string.song).equals(parentName)) {
				mediaType = "Song";
			} else if (getResources().getString(R.string.story).equals(parentName)) {
				mediaType = "Story";
			} else if (getResources().getString(R.string.cyclopedia).equals(parentName)) {
				mediaType = "Cyclopedia";
			} else if (getResources().getString(R.string.cartoon).equals(parentName)) {
				mediaType = "Cartoon";
			} else {
				mediaType = "Song";
			}
			message.obj = mediaType;
			message.what = Constans.UPDATE_MAINACTIVITY_HISTORY;
			try {
				infoMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes a fresh copy of the item at the given positions into history, replacing any earlier
	 * entry with the same id. Stand-alone items (compilation id -1 or 0) go into the category
	 * history chosen by parent name. Series episodes are stored as type 2 in "AudioSeriesHistory",
	 * then the same copy is rewritten as its series and saved into the category history.
	 */
	private void saveHistory(int position, int groupPosition) {
		VideoInfoData video_data = resolveVideo(position, groupPosition);

		if (video_data != null) {
			String parentName = video_data.getmParentName();
			if (getResources().getString(R.string.song).equals(parentName)) {
				historyDb = new VideoInfoCache(this, "SongHistory");
			} else if (getResources().getString(R.string.story).equals(parentName)) {
				historyDb = new VideoInfoCache(this, "StoryHistory");
			} else if (getResources().getString(R.string.cyclopedia).equals(parentName)) {
				historyDb = new VideoInfoCache(this, "CyclopediaHistory");
			} else if (getResources().getString(R.string.cartoon).equals(parentName)) {
				historyDb = new VideoInfoCache(this, "CartoonHistory");
			} else {
				// Unknown parent names fall back to the story history.
				historyDb = new VideoInfoCache(this, "StoryHistory");
			}
			
			if (video_data.getmCompilationId() == -1
					|| video_data.getmCompilationId() == 0) {
				if (historyDb.hasVideo(video_data.getmVideoId())) {
					historyDb.deleteVideo(video_data.getmVideoId());
				}

				video_data.setmIsFromHistory(1);
				if (mediaPlayer != null) {
					// Offset and duration come straight from the player in milliseconds.
					video_data
							.setmHistoryTime((int) Math.floor(mediaPlayer
									.getCurrentPosition() * 1.0f));
					video_data
							.setmTotalTime((int) Math.floor(mediaPlayer
									.getDuration() * 1.0f));
				}
				historyDb.saveVideoInfo(video_data);
				
				notifyMediaType(video_data);
			} else {
				if (seriesHistoryDb == null) {
					seriesHistoryDb = new VideoInfoCache(this,
							"AudioSeriesHistory");
				}
				if (seriesHistoryDb.hasVideo(video_data.getmVideoId())) {
					seriesHistoryDb.deleteVideo(video_data.getmVideoId());
				}
				video_data.setmIsFromHistory(1);
				if (mediaPlayer != null) {
					video_data.setmHistoryTime((int) Math
							.floor(mediaPlayer.getCurrentPosition() * 1.0f));
					video_data.setmTotalTime((int) Math.floor(mediaPlayer
							.getDuration() * 1.0f));
				}

				video_data.setmType(2);
				seriesHistoryDb.saveVideoInfo(video_data);

				// the series itself goes into the category history
				if (historyDb.hasVideo(video_data.getmCompilationId())) {
					historyDb.deleteVideo(video_data.getmCompilationId());
				}
				// The copy from resolveVideo is reused here, so rewriting its fields as the series
				// leaves the play list unchanged.
				video_data.setmVideoId(video_data.getmCompilationId());
				video_data.setmVideoName(video_data.getmCompilationName());
				video_data.setmType(1);
				video_data.setmCompilationId(-1);
				video_data.setmCompilationName("");
				video_data.setmImageUrl(video_data.getmCompilationImage());
				historyDb.saveVideoInfo(video_data);

				notifyMediaType(video_data);
			}
		}
	}

	/**
	 * Builds a new VideoInfoData from the list item or, for a series item, from its episode at
	 * groupPosition, so callers can change it without touching the shared list. Returns null when
	 * the position, group or episode does not exist. Play url, history times and charge fields are
	 * not copied.
	 */
	private VideoInfoData resolveVideo(int position, int groupPosition) {
		List<VideoInfoData> list = application.getPlayList();
		VideoInfoData video_data = null;
		VideoInfoData item_data = null;

		if (list != null && list.size() > position) {
			if (list.get(position).getmType() == 1) {
				Map<Integer, List<VideoInfoData>> temp = application
						.getPlayGroups();
				if (temp != null
						&& temp.containsKey(list.get(position).getmVideoId())) {
					List<VideoInfoData> group = temp.get(list.get(position)
							.getmVideoId());
					if (group != null && group.size() > groupPosition) {
						item_data = group.get(groupPosition);
					}
				}
			} else {
				item_data = list.get(position);
			}
		}

		if (item_data != null) {
			video_data = new VideoInfoData();
			video_data.setmParentId(item_data.getmParentId());
			video_data.setmParentName(item_data.getmParentName());
			video_data.setmVideoId(item_data.getmVideoId());
			video_data.setmVideoName(item_data.getmVideoName());

			video_data.setmCompilationId(item_data.getmCompilationId());
			video_data.setmCompilationName(item_data.getmCompilationName());
			video_data.setmCompilationImage(item_data.getmCompilationImage());

			video_data.setmType(item_data.getmType());
			video_data.setmMediaType(item_data.getmMediaType());
			video_data.setmDetailUrl(item_data.getmDetailUrl());
			video_data.setmPlayCount(item_data.getmPlayCount());
			video_data.setmTerminalStateUrl(item_data
					.getmTerminalStateUrl());
			video_data.setmDuration(item_data.getmDuration());
			video_data.setmImageUrl(item_data.getmImageUrl());
		}

		return video_data;
	}

	/**
	 * A type 2 item plays from the current application positions, so callers set playPosition
	 * first; any other item goes through playIndex, which plays or fetches its series.
	 */
	private void playAt(int position) {
		List<VideoInfoData> video_list = application.getPlayList();
		Map<Integer, List<VideoInfoData>> temp = application.getPlayGroups();

		if (video_list != null && position < video_list.size()
				&& video_list.size() > 0) {
			VideoInfoData video_data = video_list.get(position);

			if (video_data != null) {
				if (video_data.getmType() == 2) {
					notifyTrackChanged();
					playCurrent();
				} else {
					playIndex(position);
				}
			}
		}
	}

	/**
	 * Selects the list item at index with its first episode. A series already in playGroups plays
	 * at once; otherwise fetchDetail requests it and the DETAIL_REQUEST reply starts the first
	 * episode.
	 */
	private void playIndex(int index) {
		List<VideoInfoData> list = application.getPlayList();
		Map<Integer, List<VideoInfoData>> temp = application.getPlayGroups();

		if (temp != null) {
			List<VideoInfoData> series = temp.get(list.get(index)
					.getmVideoId());
			if (series != null && series.size() > 0) {
				application.playPosition = index;
				application.groupPosition = 0;
				notifyTrackChanged();
				playCurrent();
			} else {
				application.playPosition = index;
				application.groupPosition = 0;

				fetchDetail();
			}
		}
	}

	@Override
	public final void onRinging() {
	}

	/**
	 * Pauses through pauseIfPlaying, which acts only once an offset is recorded.
	 */
	@Override
	public final void onOffhook() {
		pauseIfPlaying();
	}

	/**
	 * Reacts to later network changes for the current item. Type 1 reloads the track if it never
	 * loaded or has not started; type 0 does the same when NetworkUtils allows it, and otherwise
	 * pauses unless a finished download exists; any other type shows the no-network toast and
	 * pauses under the same download condition.
	 */
	@Override
	public final void onNetworkChanged(int type) {
		// the first callback only reports the current state
		if (!skipNetworkCheck) {
			skipNetworkCheck = false;
			VideoInfoData video_data = resolveVideo(application.playPosition,
					application.groupPosition);
			if (video_data != null) {
				// download_video is null for an item never downloaded, and each pause check treats
				// that as not playable offline.
				VideoInfoData download_video = downloadDb.queryByVideoId(video_data.getmVideoId());
				if (type == 1) {
					if (!hasLoaded) {
						playCurrent();
					} else if (playPosition == 0) {
						playCurrent();
					}
				} else if (type == 0) {
					if (NetworkUtils.checkMobileNetSwitch(this)) {
						if (!hasLoaded) {
							playCurrent();
						} else if (playPosition == 0) {
							playCurrent();
						}
					} else if (download_video == null
							|| download_video.getmIsFinish() != 1
							|| !FileUtils.isFileExists(download_video.getmFilePath())) {
						pauseIfPlaying();
					}
				} else {
					toast.show(R.string.no_net);
					if (download_video == null
							|| download_video.getmIsFinish() != 1
							|| !FileUtils.isFileExists(download_video.getmFilePath())) {
						pauseIfPlaying();
					}
				}
			}
		} else {
			skipNetworkCheck = false;
		}
	}

	/**
	 * Requests the detail of the list item at application.playPosition with its video id as the
	 * token; callback handles the reply under DETAIL_REQUEST.
	 */
	private void fetchDetail() {
		int position = application.playPosition;
		List<VideoInfoData> list = application.getPlayList();
		VideoInfoData video_data = null;

		if (list != null && position < list.size()) {
			video_data = list.get(position);

			if (video_data != null) {
				request.cancel(TAG);
				String url = video_data.getmDetailUrl();
				if (url != null) {
					url = CommonUtils
							.appendUrlParam(
									url.replace("%", "%%"),
									"usertoken=%1$s&isPagination=%2$s&type=AndroidMobile");
					// Leaves "usertoken=%s&isPagination=0" in the url, the same shape used by the
					// preload and CLICK_TO_REQUEST_SERIES detail requests.
					String request_url = String.format(url, "%s",
							"0").trim();
					request.configureCached(delayedHandler, request_url, TAG,
							String.valueOf(video_data.getmVideoId()), true);
					request.execute();
				}
			}
		}
	}

	/**
	 * Mode 3 makes the player loop the current track itself; every other value, the default 1
	 * included, turns looping off. PLAY_NEXT and PLAY_PRE read mode 2 on their own.
	 */
	private void setLoopMode(int playModel){
		if (playModel == 3) {
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(true);
			}
		} else {
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(false);
			}
		}
	}
	
	/**
	 * Requests the next page of the category's program list from loadedCount with a page size of
	 * 20, e.g. 40 of 57 loaded asks for start 40 and total 20. With no category, or with
	 * everything loaded, it sends messages 138 and 139 instead.
	 */
	private void loadPrograms(){
		if (category != null) {
			if (loadedCount < totalCount) {
				int offset = loadedCount;
				String url = category.getProgramListUrl();
				if (url != null) {
					url = CommonUtils
							.appendUrlParam(
									url.replace("%", "%%"),
									"usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
					String request_url = String.format(url, "%s", offset,
							20);
					request.configure(delayedHandler, Constans.PROGRAM_LIST_REQUEST,
							request_url, TAG);
					request.execute();
				}
			} else {
				notifyLoadComplete();
				notifyListEnd();
			}
		} else {
			notifyLoadComplete();
			notifyListEnd();
		}
	}
	
	/**
	 * Sent by loadPrograms when there is nothing more to request.
	 */
	private void notifyListEnd(){
		if(uiMessenger != null){
			Message msg = Message.obtain();
			msg.what = 139;
			try {
				uiMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sent when a reply completes the count, when a page is empty, or when loadPrograms has
	 * nothing to load.
	 */
	private void notifyLoadComplete(){
		if(uiMessenger != null){
			Message msg = Message.obtain();
			msg.what = 138;
			try {
				uiMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/* 处理传递过来的Message */
	static final class ServiceHandler extends Handler {
		/**
		 * Holds the service weakly so queued messages do not keep it alive; once it is collected,
		 * messages are dropped.
		 */
		private WeakReference<AudioPlayerService> serviceRef;

		/**
		 * Created in onCreate on the main thread, so client commands run there.
		 */
		public ServiceHandler(AudioPlayerService service) {
			serviceRef = new WeakReference<AudioPlayerService>(service);
		}

		/**
		 * Registration messages store msg.replyTo in one of the five Messenger fields; playback
		 * commands set application.playPosition and groupPosition and then call playCurrent,
		 * playIndex, playAt or fetchDetail.
		 */
		@Override
		public final void handleMessage(Message message) {
			AudioPlayerService service = serviceRef.get();
			if (service != null) {
				switch (message.what) {
					case Constans.INIT_AUDIO_PLAY_UI:
						// ui client registers itself
						service.uiMessenger = message.replyTo;
						
						// arg1 carries the play mode and obj must be a Boolean resume flag, since
						// it is unboxed.
						service.setLoopMode(message.arg1);
						boolean resume = (Boolean) message.obj;
						if (service.mediaPlayer == null) {
							break;
						}
						
						// With resume set, a paused track with a recorded offset starts again;
						// every other case only reports the current state with arg2 2.
						if(resume){
							if (service.playPosition > 0) {
								if (!service.mediaPlayer.isPlaying()) {
									if (service.playPosition > 0) {
										service.playPosition = 0;
										service.mediaPlayer.start();
										service.notifyPlayState(false);
									}
								} else {
									service.notifyPlayState(true);
								}
							} else {
								service.notifyPlayState(true);
							}
						}else{
							service.notifyPlayState(true);
						}
						break;
					case Constans.MAIN_ACTIVITY:
						service.infoMessenger = message.replyTo;
						break;
					// Stops a track in progress and loads the current one; unlike CLICK_TO_PLAY it
					// neither requests focus nor tells the UI the track changed.
					case Constans.INIT_START_PLAY:
						if (service.mediaPlayer != null && service.playPosition > 0
								&& service.mediaPlayer.isPlaying()) {
							service.playPosition = 0;
							service.mediaPlayer.pause();
							service.notifyPlayState(true);
						}
						service.playCurrent();
						break;
					// Plays the track at the current application positions from the start.
					case Constans.CLICK_TO_PLAY:
						service.requestAudioFocus();
						if (service.mediaPlayer != null) {
							if (service.mediaPlayer != null
									&& service.playPosition > 0
									&& service.mediaPlayer.isPlaying()) {
								service.playPosition = 0;
								service.mediaPlayer.pause();
							}
							service.notifyTrackChanged();
							service.playCurrent();
						}
						break;
					case Constans.SEEK_TO_PLAY:
						// seek to the given position
						if (service.mediaPlayer != null) {
							service.playPosition = message.arg1;
							service.mediaPlayer.seekTo(service.playPosition);
							if (!service.mediaPlayer.isPlaying()) {
								if (service.playPosition > 0) {
									service.mediaPlayer.start();
									service.notifyPlayState(false);
								}
							} else {
								service.mediaPlayer.start();
							}
						}
						break;
					case Constans.PLAY_OR_PAUSE:
						// toggle play and pause
						service.requestAudioFocus();
						if (service.mediaPlayer != null) {
							if (service.mediaPlayer.isPlaying()) {
								service.pauseForFocus();
							} else {
								// Resuming goes through startPlayback, so it also records history
								// and rechecks for a stall; it happens only with a recorded offset
								// and when the track is downloaded or NetworkUtils allows
								// streaming.
								if (service.playPosition > 0) {
									VideoInfoData video_data = service.resolveVideo(
											service.application.playPosition,
											service.application.groupPosition);
									if (video_data != null) {
										VideoInfoData download_video = service.downloadDb
												.queryByVideoId(video_data.getmVideoId());
										if (download_video != null
												&& download_video.getmIsFinish() == 1
												&& FileUtils.isFileExists(download_video
														.getmFilePath())) {
											service.startPlayback();
										} else {
											boolean mobile_download = NetworkUtils
													.checkMobileNetSwitch(service);
											if (mobile_download) {
												service.startPlayback();
											}
										}
									}
								}
							}
						}
						break;
					// With an offset recorded it pauses a playing track; with none it only reports
					// not playing to all screens.
					case Constans.TIMER_TO_PAUSE_PLAY:
						if (service.mediaPlayer != null) {
							if (service.playPosition > 0) {
								if (service.mediaPlayer.isPlaying()) {
									service.mediaPlayer.pause();
									service.notifyPlayState(false);
								}
							} else {
								service.notifyPlayState(false);
								service.clearStates();
							}
						}
						break;
					case Constans.CHANGE_PLAY_MODEL:
						service.setLoopMode(message.arg1);
						break;
					case Constans.PLAY_NEXT:
						// play next
						boolean play_continue = true;
						int play_model = PreferenceUtil.getInt(service, "playModel",
								1);
						// Mode 2 skips the end check, so the step always happens and wraps round
						// at the end.
						if (play_model != 2) {
							if (service.application.getPlayList() == null
									|| service.application.getPlayList().size() <= 0) {
								play_continue = false;
							} else {
								int position = service.application.playPosition;
								int groupPosition = service.application.groupPosition;

								VideoInfoData video_data = service.resolveVideo(position,
										groupPosition);
								if (video_data != null) {
									if (video_data.getmCompilationId() == -1
											|| video_data.getmCompilationId() == 0) {
										// With 5 items, position 4 stops and position 3 continues.
										play_continue = position != (service.application
												.getPlayList().size() - 1);
									} else {
										if (position == service.application.getPlayList().size() - 1) {
											Map<Integer, List<VideoInfoData>> temp = service.application
													.getPlayGroups();
											if (temp != null) {
												List<VideoInfoData> series = temp.get(video_data
														.getmCompilationId());
												if (series != null && series.size() > 0) {
													play_continue = groupPosition != (series.size() - 1);
												} else {
													List<VideoInfoData> list = service.application.getPlayList();
													if (list != null && list.size() > 0) {
														play_continue = position != (list.size()-1);
													}
												}
											}
										}
									}
								}
							}
						}

						if (play_continue) {
							if (service.mediaPlayer != null && service.playPosition > 0) {
								int position = service.application.playPosition;
								int groupPosition = service.application.groupPosition;
								service.saveHistory(position, groupPosition);

								if (service.mediaPlayer.isPlaying()) {
									service.playPosition = 0;
									service.mediaPlayer.pause();
								}
							}
							int position = service.application.playPosition;
							int groupPosition = service.application.groupPosition;
							List<VideoInfoData> video_list = service.application
									.getPlayList();
							Map<Integer, List<VideoInfoData>> temp = service.application
									.getPlayGroups();

							if (video_list != null && position < video_list.size()
									&& video_list.size() > 0) {
								// Within a series the next episode plays; after the last episode
								// the next list item is chosen, through playIndex when it is a
								// series.
								if (video_list.get(position).getmType() == 1) {
									if (temp
											.containsKey(video_list.get(position)
													.getmVideoId())) {
										List<VideoInfoData> series = temp.get(video_list
												.get(position).getmVideoId());
										if (series != null
												&& groupPosition < series.size() - 1) {

											service.application.playPosition = position;
											service.application.groupPosition = groupPosition + 1;

											service.notifyTrackChanged();
											service.playCurrent();
										} else if (series != null
												&& groupPosition == series.size() - 1) {
											if (position < video_list.size() - 1) {
												position = position + 1;
												if (video_list.get(position).getmType() == 1) {
													service.playIndex(position);
												} else {
													service.application.playPosition = position;
													service.application.groupPosition = position;

													service.notifyTrackChanged();
													service.playCurrent();
												}
											} else {
												// At the very end, mode 2 wraps to item 0 through
												// playAt.
												int play_model1 = PreferenceUtil
														.getInt(service,
																"playModel",
																1);
												if (play_model1 == 1) {
													service.notifyPlayState(false);
												} else if (play_model1 == 2) {
													service.application.playPosition = 0;
													service.application.groupPosition = 0;
													service.playAt(0);
												}
											}
										}
									} else {
										// fetchDetail requests the current item's series, and its
										// reply starts the first episode.
										service.fetchDetail();
									}
								} else {
									if (position < video_list.size() - 1) {
										position = position + 1;
										if (video_list.get(position).getmType() == 1) {
											service.playIndex(position);
										} else {
											service.application.playPosition = position;
											service.application.groupPosition = position;

											service.notifyTrackChanged();
											service.playCurrent();
										}
									} else if (position == video_list.size() - 1) {
										int play_model1 = PreferenceUtil
												.getInt(service,
														"playModel",
														1);
										if (play_model1 == 1) {
											service.notifyPlayState(false);
										} else if (play_model1 == 2) {
											service.application.playPosition = 0;
											service.application.groupPosition = 0;
											service.playAt(0);
										}

									}
								}
							}
						} else {
							// return skips super.handleMessage; clearStates tells the other
							// screens nothing plays and the toast reports the end.
							service.clearStates();
							service.toast.show(R.string.no_more_program);
							return;
						}
						break;
					case Constans.PLAY_PRE:
						// play previous
						boolean play_previous = true;
						int play_model2 = PreferenceUtil.getInt(service, "playModel",
								1);
						if (play_model2 != 2) {
							if (service.application.getPlayList() == null
									|| service.application.getPlayList().size() <= 0) {
								play_previous = false;
							} else {
								int position = service.application.playPosition;
								int groupPosition = service.application.groupPosition;

								VideoInfoData video_data = service.resolveVideo(position,
										groupPosition);
								if (video_data != null) {
									if (video_data.getmCompilationId() == -1
											|| video_data.getmCompilationId() == 0) {
										// For a stand-alone item only position 0 stops the step
										// back.
										play_previous = position != 0;
									} else {
										if (position == 0) {
											Map<Integer, List<VideoInfoData>> temp = service.application
													.getPlayGroups();
											if (temp != null) {
												List<VideoInfoData> series = temp.get(video_data
														.getmCompilationId());
												if (series != null && series.size() > 0) {
													play_previous = groupPosition != 0;
												} else {
													List<VideoInfoData> list = service.application.getPlayList();
													if (list != null && list.size() > 0) {
														play_previous = position != 0;
													}
												}
											}
										}
									}
								}
							}
						}

						if (play_previous) {
							if (service.mediaPlayer != null && service.playPosition > 0) {
								int position = service.application.playPosition;
								int groupPosition = service.application.groupPosition;
								service.saveHistory(position, groupPosition);

								if (service.mediaPlayer.isPlaying()) {
									service.playPosition = 0;
									service.mediaPlayer.pause();
								}
							}

							int position = service.application.playPosition;
							int groupPosition = service.application.groupPosition;
							List<VideoInfoData> video_list = service.application
									.getPlayList();
							Map<Integer, List<VideoInfoData>> temp = service.application
									.getPlayGroups();

							if (video_list != null
									&& position < video_list.size()) {
								if (video_list.get(position).getmType() == 1) {
									if (temp
											.containsKey(video_list.get(position)
													.getmVideoId())) {
										List<VideoInfoData> series = temp.get(video_list
												.get(position).getmVideoId());
										// Stepping back inside a series plays the previous
										// episode; from episode 0 it moves to the previous list
										// item, which playIndex starts at its first episode.
										if (series != null && groupPosition > 0) {
											
											service.application.playPosition = position;
											service.application.groupPosition = groupPosition - 1;
											
											service.notifyTrackChanged();
											service.playCurrent();
										} else if (series != null
												&& groupPosition == 0) {
											if (position > 0) {
												position = position - 1;
												if (video_list.get(position).getmType() == 1) {
													service.playIndex(position);
												} else {
													service.application.playPosition = position;
													service.application.groupPosition = position;

													service.notifyTrackChanged();
													service.playCurrent();
												}
											} else {
												int play_model1 = PreferenceUtil
														.getInt(service,
																"playModel",
																1);
												if (play_model1 != 1 && play_model1 == 2) {
													int lastIndex = video_list
															.size() - 1;
													service.application.playPosition = lastIndex;
													service.application.groupPosition = 0;
													service.playAt(lastIndex);
												}
											}
										}
									} else {
										service.fetchDetail();
									}
								} else {
									if (position > 0) {
										position = position - 1;
										if (video_list.get(position).getmType() == 1) {
											service.playIndex(position);
										} else {
											service.application.playPosition = position;
											service.application.groupPosition = position;

											service.notifyTrackChanged();
											service.playCurrent();
										}
									} else if (position == 0) {
										int play_model1 = PreferenceUtil
												.getInt(service,
														"playModel",
														1);
										if (play_model1 != 1 && play_model1 == 2) {
											int lastIndex = video_list
													.size() - 1;
											service.application.playPosition = lastIndex;
											service.application.groupPosition = 0;
											service.playAt(lastIndex);
										}

									}
								}
							}
						} else {
							service.clearStates();
							service.toast.show(R.string.no_more_program);
							return;
						}
						break;
					case Constans.CLICK_TO_REQUEST_SERIES:
						// obj is the list item whose series episodes the client wants; a null obj
						// is answered with -1 at once.
						VideoInfoData video_data1 = (VideoInfoData) message.obj;
						if (video_data1 != null) {
							service.request.cancel(TAG);
							String url1 = video_data1.getmDetailUrl();
							if (url1 != null) {
								url1 = CommonUtils
										.appendUrlParam(
												url1.replace("%", "%%"),
												"usertoken=%1$s&isPagination=%2$s&type=AndroidMobile");
								String request_url1 = String.format(url1,
										"%s", "0")
										.trim();
								service.request.configureCached(service.delayedHandler,
										request_url1, TAG, String
												.valueOf(video_data1.getmVideoId()), false);
								service.request.execute();
							}
						} else {
							service.sendPosition(-1);
						}
						break;
					case Constans.SAVE_TO_HISTORY:
						// arg1 and arg2 give the list and episode positions; nothing is saved
						// until an offset is recorded.
						if (service.mediaPlayer != null && service.playPosition > 0) {
							service.saveHistory(message.arg1, message.arg2);
						}
						break;
					case Constans.PROGRAM_LIST_ACTIVITY:
						// Registers the program list screen and answers at once with the current
						// playing flag; a failed send is ignored.
						service.statusMessenger = message.replyTo;
						if (service.statusMessenger != null && service.mediaPlayer != null) {
							Message msg1 = Message.obtain();
							msg1.arg1 = (service.mediaPlayer.isPlaying() ? 1 : 0);
							msg1.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
							try {
								service.statusMessenger.send(msg1);
							} catch (RemoteException e) {
							}
						}
						break;
					case Constans.COMPILATION_ACTIVITY:
						// Registers the compilation screen and answers with the same playing flag.
						service.pauseStateMessenger = message.replyTo;
						if (service.pauseStateMessenger != null && service.mediaPlayer != null) {
							Message msg3 = Message.obtain();
							msg3.arg1 = (!service.mediaPlayer.isPlaying() ? 0 : 1);
							msg3.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
							try {
								service.pauseStateMessenger.send(msg3);
							} catch (RemoteException e) {
							}
						}
						break;
					case Constans.CATEGORY_LIST_ACTIVITY:
						// Registers the category list screen and answers with the same playing
						// flag.
						service.stateMessenger = message.replyTo;
						if (service.stateMessenger != null && service.mediaPlayer != null) {
							Message msg2 = Message.obtain();
							msg2.arg1 = (service.mediaPlayer.isPlaying() ? 1 : 0);
							msg2.what = Constans.AUDIO_PLAYER_SERVICE_IS_PLAYING;
							try {
								service.stateMessenger.send(msg2);
							} catch (RemoteException e) {
							}
						}
						break;
					// Same steps as CLICK_TO_PLAY.
					case Constans.PLAY_ALL_PROGRAM:
						service.requestAudioFocus();
						if (service.mediaPlayer != null) {
							if (service.mediaPlayer != null
									&& service.playPosition > 0
									&& service.mediaPlayer.isPlaying()) {
								service.playPosition = 0;
								service.mediaPlayer.pause();
							}
							service.notifyTrackChanged();
							service.playCurrent();
						}
						break;
					case Constans.PAUSE_PLAY:
						// playPosition is kept, so PLAY_OR_PAUSE can resume later.
						if (service.mediaPlayer != null && service.playPosition > 0
								&& service.mediaPlayer.isPlaying()) {
							service.mediaPlayer.pause();
							service.notifyPlayState(false);
						}
						break;
					case 135:
						// category whose program list can be loaded further
						service.category = (CategoryDatas) message.obj;
						// arg1 and arg2 give the counts loaded and available; parent id and name
						// come from the first list item so later pages match it.
						service.loadedCount = message.arg1;
						service.totalCount = message.arg2;
						List<VideoInfoData> list = service.application.getPlayList();
						if(list != null && list.size() > 0){
							service.parentId = list.get(0).getmParentId();
							service.parentName = list.get(0).getmParentName();
						}
						break;
					case 137:
						// obj must be a Boolean; loadPrograms runs at once with the new flag.
						service.listEnded = (Boolean) message.obj;
						service.loadPrograms();
						break;
					default:
						break;
					}
				// Reached for every message except the early returns of PLAY_NEXT and PLAY_PRE.
				super.handleMessage(message);
			}
		}
	}

}
