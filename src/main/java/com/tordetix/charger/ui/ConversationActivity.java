/*
 * Runs a paged one-to-one chat screen. It reads the service type, chat type and contact name,
 * avatar and phone from the launching intent, and maps them to a server chat category and a title.
 * It then loads history starting at page 1, and each pull to refresh places the next page above
 * what is already shown. Outgoing text or image messages arrive as EventBus MessageInfo events;
 * each is shown at once as pending, then sent, and marked sent or failed from the reply. Once a
 * chat id is known, from history or from any send reply, checkNewMsg polls for incoming messages
 * until the activity is destroyed.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.engine.chatadapter.ChatAdapter;
import com.tordetix.charger.engine.chatadapter.CommonFragmentPagerAdapter;
import com.tordetix.charger.entity.chat.ChatImgResponse;
import com.tordetix.charger.entity.chat.ChatMsg;
import com.tordetix.charger.entity.chat.ChatResponse;
import com.tordetix.charger.entity.chat.FullImageInfo;
import com.tordetix.charger.entity.chat.ListChatResponse;
import com.tordetix.charger.entity.chat.MessageInfo;
import com.tordetix.charger.fragment.ChatEmotionFragment;
import com.tordetix.charger.fragment.ChatFunctionFragment;
import com.tordetix.charger.utils.chat.GlobalOnItemClickManagerUtils;
import com.tordetix.charger.widget.chat.EmotionInputDetector;
import com.tordetix.charger.widget.chat.NoScrollViewPager;
import com.tordetix.charger.widget.chat.StateButton;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.util.FileUtils;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.util.CommonUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class ConversationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private ChatEmotionFragment chatEmotionFragment;
	private ChatFunctionFragment chatFunctionFragment;
	private CommonFragmentPagerAdapter adapter;
	private ArrayList<Fragment> fragments;
	private EmotionInputDetector mDetector;
	private ChatAdapter chatAdapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Mirror of the rows handed to the adapter; image clicks index into it by adapter position, so
	 * every add here is paired with an add to the adapter.
	 */
	private List<MessageInfo> messageInfos;

	// parm
	private int mType = 111;
	private int mChatType = 113;//113|114
	/**
	 * Category passed to every chat API call, chosen in initView; mType 112 with mChatType 113
	 * sets only the title there, so that pair keeps category 1.
	 */
	private int mChatType2Server = 1;//1|2|3
	/**
	 * Stays -1 until a reply carries a chat id; while it is <= 0, the next reply that handles chat
	 * ids adopts its id and starts polling.
	 */
	private int mChatId = -1;
	/**
	 * Last page requested; mTotalPage comes from the pages count of a non-empty history reply and
	 * is the upper bound checked in onRefresh.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 1;
	private String mName;
	private String mHeadImg;
	private String mPhone;
	/**
	 * Handle of the polling stream; it is disposed before a restart and in onDestroy.
	 */
	private Disposable mDisposableDefaultPage;

	EasyRecyclerView chatList;
	EditText editText;
	TextView voiceText;
	ImageView emotionButton;
	ImageView emotionAdd;//加号
	StateButton emotionSend;
	RelativeLayout emotionLayout;
	NoScrollViewPager viewpager;

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		chatList = (EasyRecyclerView) findViewById(R.id.chat_list);
		editText = (EditText) findViewById(R.id.edit_text);
		voiceText = (TextView) findViewById(R.id.voice_text);
		emotionButton = (ImageView) findViewById(R.id.emotion_button);
		emotionAdd = (ImageView) findViewById(R.id.emotion_add);
		emotionSend = (StateButton) findViewById(R.id.emotion_send);
		emotionLayout = (RelativeLayout) findViewById(R.id.emotion_layout);
		viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
		// Defaults 111 and 113 apply when the intent lacks these extras.
		mType = getIntent().getIntExtra("extra2_service_type", 111);
		mChatType = getIntent().getIntExtra("extra2_chat_type", 113);
		mName = getIntent().getStringExtra("extra2_chat_name");
		mHeadImg = getIntent().getStringExtra("extra2_chat_headimg");
		mPhone = getIntent().getStringExtra("extra2_chat_phone");
		String title = "私桩咨询";
		// Example: mType 111 with mChatType 114 gives category 2, and 112 with 114 gives 3. Any
		// other pair keeps the default title and category 1.
		if (mType == 111) {
			if (mChatType == 113) {
				mChatType2Server = 1;
				title = "星桥私桩安装咨询";
			} else if (mChatType == 114) {
				mChatType2Server = 2;
				title = "星桥私桩报修咨询";
			}
		} else if (mType == 112) {
			if (mChatType == 113) {
				title = "云驰私桩安装咨询";
			} else if (mChatType == 114) {
				mChatType2Server = 3;
				title = "云驰私桩报修咨询";
			}
		}
		setCustomTitle(title);
		mTitleBar.getRightImageView().setVisibility(View.VISIBLE);
		mTitleBar.getRightImageView().setImageResource(R.mipmap.icon_chat_phone);
		mTitleBar.getRightImageView().setClickable(true);
		mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone));
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(call);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_conversation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initWidget dereferences viewpager, chatList and the other view fields, so it runs after
		// super.onCreate, when those fields must already be set.
		initWidget();
	}

	private void initWidget() {

		// Pager index 0 is the emotion fragment and index 1 the function fragment;
		// setCurrentItem(0) opens the panel on the emotion page.
		fragments = new ArrayList<>();
		chatEmotionFragment = new ChatEmotionFragment();
		fragments.add(chatEmotionFragment);
		chatFunctionFragment = new ChatFunctionFragment();
		fragments.add(chatFunctionFragment);
		adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewpager.setAdapter(adapter);

		viewpager.setCurrentItem(0);


		// The detector gets the panel, pager, list, input box and buttons so it can show or hide
		// the panel and keyboard; the back handler and the touch and scroll listeners below call
		// into it.
		mDetector = EmotionInputDetector.with(this)
				.setEmotionView(emotionLayout)
				.setViewPager(viewpager)
				.bindToContent(chatList)
				.bindToEditText(editText)
				.bindToEmotionButton(emotionButton)
				.bindToAddButton(emotionAdd)
				.bindToSendButton(emotionSend)
				.bindToVoiceText(voiceText)
				.build();

		emotionAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the photo picker for a single image, with no preview and no crop; the
				// chosen path is read back in onActivityResult.
				PhotoPicker.builder()
						.setPhotoCount(1)
						.setPreviewEnabled(false)
						.setCrop(false)
						.setCropXY(1, 1)
						.setCropColors(R.color.colorPrimary, android.R.color.black)
						.start(ConversationActivity.this);
			}
		});

		GlobalOnItemClickManagerUtils globalOnItemClickManager = GlobalOnItemClickManagerUtils.getInstance(this);

		// Connects the shared emotion item click handler to the input box.
		globalOnItemClickManager.attachToEditText(editText);

		chatAdapter = new ChatAdapter(this);

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		chatList.setLayoutManager(layoutManager);
		chatList.setAdapter(chatAdapter);
		chatList.setRefreshListener(this);
		chatList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes the panel and keyboard. Returning false leaves the
				// touch unconsumed, so the list still scrolls.
				mDetector.hideEmotionLayout(false);
				mDetector.hideSoftInput();
				Logger.gLog().e("touch");
				return false;
			}
		});

		chatList.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE: // The RecyclerView is not currently scrolling.
						// When scrolling stops, pending callbacks on the adapter's handler are
						// dropped and every row is rebound.
						chatAdapter.handler.removeCallbacksAndMessages(null);
						chatAdapter.notifyDataSetChanged();
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING: // The RecyclerView is currently being dragged by outside input such as user touch input.
						// Dragging also drops the pending handler callbacks, and it closes the
						// panel and keyboard.
						chatAdapter.handler.removeCallbacksAndMessages(null);
						mDetector.hideEmotionLayout(false);
						mDetector.hideSoftInput();
						break;
					case RecyclerView.SCROLL_STATE_SETTLING: // The RecyclerView is currently animating to a final position while not under outside control.
						break;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		chatAdapter.addItemClickListener(itemClickListener);

		// Page 1 is requested only after the adapter and list are set up, because its reply fills
		// them.
		LoadData(mCurrentPage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.gLog().e(requestCode);
		// The panel starts its camera picker on this screen; the photo (code 101) goes back to the
		// panel, which sends it.
		chatFunctionFragment.onActivityResult(requestCode, resultCode, data);

		// Request code 233 with RESULT_OK is handled here; the first selected path becomes an
		// image message.
		if (resultCode == RESULT_OK && requestCode == 233) {
			ArrayList<String> photos =
					data != null ? data.getStringArrayListExtra("SELECTED_PHOTOS") : null;
			// Only the first selected path is used, which matches the picker's count of 1.
			String path = photos.get(0);
			MessageInfo messageInfo = new MessageInfo();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel, half of ARGB_8888, which lowers decode memory.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			CommonUtils.compressBitmap(bitmap, path);

			// The local path is posted unchanged, so the upload later reads the file at this path.
			messageInfo.setImageUrl(path);
			// The event is delivered through EventBus to MessageEventBus, which shows the image
			// and uploads it.
			EventBus.getDefault().post(messageInfo);
		}

	}

	/**
	 * Fetches one history page and puts its rows in front of messageInfos, then hands the whole
	 * list to the adapter. An empty page sends the greeting through send2Me instead. On error the
	 * page counter steps back so the next pull asks for the same page again.
	 */
	private void LoadData(int page) {
		if (messageInfos == null) {
			messageInfos = new ArrayList<>();
		}
		APIWrapper.getAPIService().getChatContent(AppApplication.getInstance().getUserId_2(),
				mPhone, mChatType2Server, page)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RxSubscriber<ListChatResponse<ChatMsg>>(this) {
					@Override
					public void _onNext(ListChatResponse<ChatMsg> response) {
						if (response.isSuccess()) {
							// The first successful reply fixes the chat id and starts polling;
							// later pages leave it alone.
							if (mChatId <= 0) {
								mChatId = response.data.chat_id;
								checkNewMsg();
							}
							if (response.data.list != null && response.data.list.size() > 0) {
								mTotalPage = response.data.pages;
								List<MessageInfo> dataTmp = new ArrayList<>();
								for (ChatMsg c : response.data.list) {
									MessageInfo messageInfo = new MessageInfo();
									// Rows from "app" are the user's own: type 2, send state 5
									// (sent) and the user's avatar. Any other sender gets type 1
									// and that row's image.
									if (c.user.equals("app")) {
										messageInfo.setType(2);
										messageInfo.setSendState(5);
										messageInfo.setHeader(AppApplication.getInstance().getUserInfo().avatarId);
									} else {
										messageInfo.setHeader(c.img);
										messageInfo.setType(1);
									}
									// Type 1 carries an image address in content; every other type
									// is shown as text.
									if (c.type == 1) {
										messageInfo.setImageUrl(c.content);
									} else {
										messageInfo.setContent(c.content);
									}
									dataTmp.add(messageInfo);
								}
								// Each newly loaded page is placed before the rows already loaded.
								messageInfos.addAll(0, dataTmp);
								chatAdapter.addAll(messageInfos);
								// After a later page, the view jumps to the last row of the block
								// just added, near where the user was reading; on page 1 it goes
								// to the bottom. Example: a 20-row page scrolls to position 19.
								if (mCurrentPage != 1) {
									chatList.scrollToPosition(dataTmp.size() - 1);
								} else {
									chatList.scrollToPosition(chatAdapter.getCount() - 1);
								}
								chatAdapter.notifyDataSetChanged();
							} else {
								send2Me();
							}
						}
					}

					@Override
					public void _onError(String msg) {
						// Example: if page 3 fails, the counter returns to 2, so the next refresh
						// asks for 3 again. Page 1 is never stepped below 1.
						if (mCurrentPage > 1) {
							mCurrentPage--;
						}
						chatList.setRefreshing(false);
					}
				});
	}

	/**
	 * Builds a greeting from the engineer name and service type and sends it through
	 * send2MeMessage. Only a success reply appends it, as an incoming type 1 row with the
	 * contact's avatar. The reply's chat_id is adopted and polling started whenever no id is
	 * known, even when the reply is not a success.
	 */
	private void send2Me() {
		final MessageInfo messageInfo = new MessageInfo();
		messageInfo.setType(1);
		messageInfo.setHeader(mHeadImg);
		String content = "您好！我是" + (mType == 112 ? "云驰" : "星桥") + "工程师" + mName + "。很高兴为您解答！";
		messageInfo.setContent(content);
		APIWrapper.getAPIService().send2MeMessage(AppApplication.getInstance().getUserId_2(),
				mPhone, mChatType2Server, content)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RxSubscriber<ChatResponse>(this) {
					@Override
					public void _onNext(ChatResponse response) {
						if (response.isSuccess()) {
							messageInfos.add(messageInfo);
							chatAdapter.addAll(messageInfos);
							chatAdapter.notifyDataSetChanged();
						}
						if (mChatId <= 0) {
							mChatId = response.chat_id;
							checkNewMsg();
						}
					}

					@Override
					public void _onError(String msg) {

					}
				});
	}

	//单个消息，发送
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void MessageEventBus(final MessageInfo messageInfo) {
		// Every event is treated as outgoing: type 2, the user's avatar and send state 3 while
		// pending. It is shown and scrolled to before any request is made.
		messageInfo.setHeader(AppApplication.getInstance().getUserInfo().avatarId);
		messageInfo.setType(2);
		messageInfo.setSendState(3);
		messageInfos.add(messageInfo);
		chatAdapter.add(messageInfo);
		chatList.scrollToPosition(chatAdapter.getCount() - 1);

		// Text takes precedence: a message with both content and an image address is sent as text
		// only, and one with neither sends nothing.
		if (!TextUtils.isEmpty(messageInfo.getContent())) {
			APIWrapper.getAPIService().sendMessage(AppApplication.getInstance().getUserId_2(),
					mPhone, mChatType2Server, messageInfo.getContent())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new RxSubscriber<ChatResponse>(this) {
						@Override
						public void _onNext(ChatResponse response) {
							if (response.isSuccess()) {
								// State 5 marks success and 4 failure, the same values loaded
								// history uses for sent rows.
								messageInfo.setSendState(5);
							} else {
								messageInfo.setSendState(4);
							}
							if (mChatId <= 0) {
								mChatId = response.chat_id;
								checkNewMsg();
							}
							chatAdapter.notifyDataSetChanged();
						}

						@Override
						public void _onError(String msg) {
							messageInfo.setSendState(4);
							chatAdapter.notifyDataSetChanged();
						}
					});
		} else if (!TextUtils.isEmpty(messageInfo.getImageUrl())) {
			// The file at the local path is encoded to Base64 and uploaded first. The returned
			// image address is then sent as an ordinary message, so the two requests run one after
			// the other. mChatId is passed as it stands, -1 if no chat id is known yet.
			String imgBase64 = FileUtils.stringToBase64(messageInfo.getImageUrl());
			APIWrapper.getAPIService().sendImgMessage(imgBase64,
					AppApplication.getInstance().getUserId_2(),
					mPhone, mChatType2Server, mChatId)
					.flatMap(new Function<ChatImgResponse, Publisher<ChatResponse>>() {
						@Override
						public Publisher<ChatResponse> apply(ChatImgResponse response)
								throws Exception {
							if (response.isSuccess()) {
								String imgSrc = response.data.list.img;
								return APIWrapper.getAPIService().sendMessage(
										AppApplication.getInstance().getUserId_2(),
										mPhone, mChatType2Server, imgSrc);
							} else {
								// A failed upload becomes a stream error, so _onError marks the
								// message failed and the second request is never made.
								return Flowable.error(new ApiException("发送失败"));
							}
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new RxSubscriber<ChatResponse>(this) {
						@Override
						public void _onNext(ChatResponse response) {
							if (response.isSuccess()) {
								messageInfo.setSendState(5);
							} else {
								messageInfo.setSendState(4);
							}
							if (mChatId <= 0) {
								mChatId = response.chat_id;
								checkNewMsg();
							}
							chatAdapter.notifyDataSetChanged();
						}

						@Override
						public void _onError(String msg) {
							messageInfo.setSendState(4);
							chatAdapter.notifyDataSetChanged();
						}
					});
		}
	}

	//图片点击全屏事件
	private ChatAdapter.onItemClickListener itemClickListener = new ChatAdapter.onItemClickListener() {
		@Override
		public void onHeaderClick(int position) {

		}

		@Override
		public void onImageClick(View view, int position) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			FullImageInfo fullImageInfo = new FullImageInfo();
			fullImageInfo.setLocationX(location[0]);
			fullImageInfo.setLocationY(location[1]);
			fullImageInfo.setWidth(view.getWidth());
			fullImageInfo.setHeight(view.getHeight());
			// The position indexes messageInfos, which works because that list is kept in the same
			// order as the adapter.
			fullImageInfo.setImageUrl(messageInfos.get(position).getImageUrl());
			EventBus.getDefault().postSticky(fullImageInfo);
			Intent intent = new Intent(ConversationActivity.this, FullImageActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}

		@Override
		public void onVoiceClick(final ImageView imageView, final int position) {

		}
	};

	@Override
	public void onBackPressed() {
		// The detector can consume the press, for example to close an open panel; the activity
		// only handles back when it does not.
		if (!mDetector.interceptBackPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().removeStickyEvent(this);
		super.onDestroy();
		// Stops the polling loop so it no longer appends to the adapter after the screen is gone.
		if (mDisposableDefaultPage != null) {
			mDisposableDefaultPage.dispose();
		}
	}

	/**
	 * Restarts polling. Any earlier stream is disposed first, and nothing starts without a
	 * positive chat id. Each completed getNewChatContent request is repeated after 5 seconds, and
	 * each error is retried after 5 seconds, so the loop runs until the handle is disposed.
	 */
	private void checkNewMsg() {
		if (mDisposableDefaultPage != null) {
			mDisposableDefaultPage.dispose();
		}
		if (mChatId <= 0) return;
		mDisposableDefaultPage = APIWrapper.getHTTPAPIService().getNewChatContent(mChatId, mPhone)
				.subscribeOn(Schedulers.io())
				.doOnSubscribe(new Consumer<Subscription>() {
					@Override
					public void accept(Subscription subscription) throws Exception {
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
					@Override
					public Publisher<?> apply(Flowable<Object> flowable) throws Exception {
						// Example: a request that completes at t = 0 s is sent again at about t =
						// 5 s.
						return flowable.delay(5, TimeUnit.SECONDS);
					}
				})
				.retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
					@Override
					public Publisher<?> apply(Flowable<Throwable> errors) throws Exception {
						return errors.delay(5, TimeUnit.SECONDS);
					}
				})
				.subscribe(new Consumer<ListChatResponse<ChatMsg>>() {
							   @Override
							   public void accept(ListChatResponse<ChatMsg> response) throws Exception {
								   // Only successful, non-empty replies change the screen. Each
								   // row is added as incoming type 1 to both messageInfos and the
								   // adapter, so their indexes stay aligned.
								   if (response.isSuccess() && response.data.list != null && response.data.list.size() > 0) {
									   for (ChatMsg c : response.data.list) {
										   MessageInfo messageInfo = new MessageInfo();
										   messageInfo.setType(1);
										   if (c.type == 1) {
											   messageInfo.setImageUrl(c.content);
										   } else {
											   messageInfo.setContent(c.content);
										   }
										   messageInfos.add(messageInfo);
										   chatAdapter.add(messageInfo);
										   Logger.gLog().e(messageInfo.getContent());
									   }
									   chatAdapter.notifyDataSetChanged();
									   chatList.scrollToPosition(chatAdapter.getCount() - 1);
								   }
							   }
						   }
						, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								throwable.printStackTrace();
								Logger.gLog().e(throwable.getMessage());
							}
						}
						, new Action() {
							@Override
							public void run() throws Exception {
							}
						});
	}

	@Override
	public void onRefresh() {
		// Example: with 3 pages and page 3 already loaded, only the spinner stops and no request
		// is sent. Otherwise the next page is loaded.
		if (mCurrentPage >= mTotalPage) {
			chatList.setRefreshing(false);
			return;
		}
		mCurrentPage++;
		LoadData(mCurrentPage);
	}
}
