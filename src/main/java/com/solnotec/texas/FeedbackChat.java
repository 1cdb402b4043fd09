/*
 * Shows a feedback chat panel as an Android activity on top of a Cocos2dx game and relays messages
 * between it and the game's script side through Helper.executeScriptHandler. All chat state is
 * static, so the script side can drive it before the activity exists: init resets the lists, open
 * stores the user info and callback id and asks Texas to show the activity, and onCreate then
 * builds the views, binds an adapter to the shared chatList and tells the script the list is open.
 * Older pages arrive through addHistoryMsg and are put at the front, new messages through
 * addNewMsg and are put at the end. Both run on the UI thread and finish with refreshDate, which
 * decides where date headers appear. A downward drag at the top of the list asks the script for
 * the next page, send forwards typed text, and close keeps any unsent draft for the next opening.
 */
package com.solnotec.texas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnotec.texas.chat.ChatEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 反馈聊天界面
 */
public class FeedbackChat extends Activity implements View.OnClickListener {

	/**
	 * Set at the end of onCreate and cleared by close; close only finishes the activity while this
	 * is non-null.
	 */
	public static FeedbackChat instance;
	public static String historyJson;
	private static Cocos2dxActivity context;

	/**
	 * Must run before addHistoryMsg, addNewMsg or initView, which all read context. adap is screen
	 * width over 640, so a 1080 px wide screen gives 1.6875 and a 80-unit size becomes 135 px.
	 */
	public static void setContext(Cocos2dxActivity context_) {
		context = context_;
		adap = context.getWindowManager().getDefaultDisplay().getWidth()/640f;		
	}

	/**
	 * These views are static so the static entry points can reach them, and they always belong to
	 * the most recently created activity.
	 */
	private static EditText contentEditText = null; // 发送的内容
	private static ListView chatListView = null;
	private static ChatAdapter chatAdapter = null;
	/**
	 * A value of -1 means the panel is closed: open only proceeds while it is -1, and close puts
	 * it back, so a second open call while the panel is shown is ignored.
	 */
	public static int s_callbackId = -1;
	public static int pullCallId = 0;
	private static Toast toast;
	/**
	 * Holds the raw rows behind chatList, each a JSON array of name, content, time and date.
	 */
	private static List<JSONArray> historyList;
	/**
	 * Draft text saved by close and put back into the input field by initView.
	 */
	public static String contentUncompleted = "";
	private static List<ChatEntity> chatList;
	/**
	 * isAllMsg is set once an empty or non-array page arrives. isRefresh allows one page request
	 * at a time, and pageNum counts pages requested so far.
	 */
	private static boolean isAllMsg = false;
	private static boolean isRefresh;
	private static int pageNum = 1;
	private static float adap= 0f;
	public ImageView picView;
	public static String upic = "";
	private static String uname;

	/**
	 * 初始化聊天数据
	 */
	public static void init(final int callbackId_) {
		// Called before open(). It resets both lists, the page count and the end-of-pages mark, and
		// sets isRefresh to true so the first pull requests page 2.
		historyList = new ArrayList<JSONArray>();
		chatList = new ArrayList<ChatEntity>();
		pullCallId = callbackId_;
		isRefresh = true;
		pageNum = 1;
		isAllMsg = false;
	}

	/**
	 * 玩家打开聊天系统
	 */
	public static void open(final int uid, String _uname, String _historyJson, String _upic, int maxCount, int callbackId_) {
		if (s_callbackId == -1) {

			// Keeps only the newest maxCount raw rows; with 30 rows and maxCount 20, indices 10 to
			// 29 remain. chatList is not trimmed here.
			if (historyList.size() > maxCount) {
				historyList = historyList.subList(historyList.size() - maxCount,
						historyList.size());
			}
			
			upic = _upic;
			uname = _uname;
			s_callbackId = callbackId_;
			Texas.instance.sendMessage(Texas.gotoFeedbackChat);
			// Helper.doResume runs on the timer's own thread 500 ms later, and cancelling the
			// timer inside the task lets that thread end.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Helper.doResume();
					timer.cancel();
				}

			};
			// 延迟500毫秒执行
			timer.schedule(task, 500);
			// An empty argument leaves the previously stored history JSON in place.
			if (!_historyJson.equals("")) {
				historyJson = _historyJson;
			}
		}
	}

	/**
	 * 玩家退出聊天系统
	 */
	public static void close() {
		if (instance != null) {

			// The field is read only while an activity exists, because contentEditText belongs to
			// it.
			contentUncompleted = contentEditText.getText().toString();
			instance.finish();
			instance = null;
		}
		// Reset even when no activity is showing, so a later open is accepted.
		s_callbackId = -1;
	}

	/**
	 * 玩家获取新历史消息
	 * 
	 * @param newMsg
	 *            新历史信息
	 */
	public static void addHistoryMsg(final String newMsg) {
		// Posted to the UI thread because it changes the adapter's list and shows toasts.
		context.runOnUiThread(new Runnable() { // 在UI线程执行
			@Override
			public void run() {

				// Anything empty or not starting with "[" counts as the end of history: isAllMsg
				// is set and isRefresh stays false, so the pull gesture stops requesting pages.
				if (newMsg.length() > 0 && newMsg.startsWith("[")) {
					try {
						JSONArray mhistoryJson = new JSONArray(newMsg);

						// 判断历史记录是否只有一条
						if (mhistoryJson.toString().substring(1, 2).equals("[")) {
							// 倒序添加历史记录
							for (int i = mhistoryJson.length() - 1; i >= 0; i--) {
								// Inserting at index length - i - 1 while i counts down puts the
								// page at the front in reverse order: for rows r0, r1, r2, i=2
								// puts r2 at 0, i=1 puts r1 at 1 and i=0 puts r0 at 2.
								historyList
										.add(mhistoryJson.length() - i - 1,
												mhistoryJson.getJSONArray(i));
								String historyUserName = mhistoryJson
										.getJSONArray(i).getString(0);
								String historyContent = mhistoryJson
										.getJSONArray(i).getString(1);
								String historyTime = " - "
										+ mhistoryJson.getJSONArray(i)
												.getString(2);
								String historyDate = mhistoryJson
										.getJSONArray(i).getString(3);

								// chatList only grows once onCreate has made the adapter, while
								// historyList always grows, so the two lists can differ in length.
								if (chatAdapter != null) {
									ChatEntity chatEntity = new ChatEntity();
									chatEntity.setUserName(historyUserName);
									chatEntity.setContent(historyContent);
									chatEntity.setTime(historyTime);
									chatEntity.setDate(historyDate);
									chatList.add(mhistoryJson.length() - i - 1,
											chatEntity);
								}
							}
						}

						if (toast != null) {
							toast.cancel();
						}
						toast = Toast.makeText(Texas.instance, "载入成功", Toast.LENGTH_SHORT);
						toast.show();
						// Allows the next pull to request another page, and refreshDate(0) moves
						// the list back to its first row.
						isRefresh = true;
						refreshDate(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					
					isAllMsg = true;
					isRefresh = false;
					if (toast != null) {
						toast.cancel();
						toast = null;
					}
					toast = Toast.makeText(Texas.instance, "全部加载完毕", Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});
	}

	/**
	 * 玩家发送新消息
	 * 
	 * @param newMsg
	 *            新信息
	 */
	public static void addNewMsg(final String newMsg) {
		
		Log.v("", newMsg);
	
		context.runOnUiThread(new Runnable() { // 在UI线程执行
			@Override
			public void run() {
				if (newMsg.length() > 0) {
					try {
						// Rows are appended from the last to the first, so a page of a, b, c ends
						// up in the list as c, b, a.
						JSONArray mhistoryJson = new JSONArray(newMsg);
						if (mhistoryJson.toString().substring(1, 2).equals("[")) {
							for (int i = mhistoryJson.length() - 1; i >= 0; i--) {
								historyList.add(mhistoryJson.getJSONArray(i));
								String historyUserName = mhistoryJson
										.getJSONArray(i).getString(0);
								String historyContent = mhistoryJson
										.getJSONArray(i).getString(1);
								String historyTime = " - "
										+ mhistoryJson.getJSONArray(i)
												.getString(2);
								String historyDate = mhistoryJson
										.getJSONArray(i).getString(3);

								ChatEntity chatEntity = new ChatEntity();
								chatEntity.setUserName(historyUserName);
								chatEntity.setContent(historyContent);
								chatEntity.setTime(historyTime);
								chatEntity.setDate(historyDate);
								chatList.add(chatEntity);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				
				// Runs even when newMsg is empty. It needs chatAdapter to exist, so onCreate must
				// have run, and passing the updated count moves the list to its end.
				refreshDate(chatAdapter.getCount());
			}
		});
	}

	/**
	 * 聊天系统UI初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(R.style.Transparent);

		setContentView(R.layout.feedback_chat);
		Log.v("", "这里21");
		ListView layoutView = (ListView) this.findViewById(R.id.listview);
		// Returns false so the ListView still gets each event and keeps its own scrolling.
		layoutView.setOnTouchListener(new View.OnTouchListener() {
			float down_x;
			float down_y;
			float up_x;
			float up_y;

			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();
				switch (eventaction) {

				case MotionEvent.ACTION_DOWN:
					down_x = event.getX();
					down_y = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// A vertical move of more than 90 px from the touch-down point hides the soft
					// keyboard.
					if (Math.abs(event.getY() - down_y) > 90) {				
						
						InputMethodManager imm = (InputMethodManager) FeedbackChat.this.getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(FeedbackChat.this.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}

					// A downward drag of more than 300 px while the first row is visible counts as
					// a request for older history.
					if(event.getY() - down_y > 300) {
						if (chatListView.getFirstVisiblePosition() == 0) {
							if (isRefresh && !isAllMsg)
				    		{
								// isRefresh is cleared before the request, so the many MOVE events
								// of one drag send only one page request; addHistoryMsg turns it
								// back on.
								isRefresh = false;
								pageNum = pageNum + 1;
								if (pageNum > 0) {
									// The page number is sent as text, so the first pull after
									// init sends "2".
									Helper.executeScriptHandler(pullCallId,""+pageNum, true); 
									if (toast != null) {
										toast.cancel();
										toast = null;
									}
								}
				    		}
				    		
				    		// Once every page has been loaded, each qualifying move event shows
				    		// this hint again instead of requesting anything.
				    		if (isAllMsg) {
				    			isRefresh = false;
				    			if (toast != null) {
									toast.cancel();
									toast = null;
								}
								toast = Toast.makeText(Texas.instance, "没有更多历史信息", Toast.LENGTH_SHORT);
								toast.show();
				    		}
						}
					}
					
					
					break;
				case MotionEvent.ACTION_UP:
					up_x = event.getX();
					up_y = event.getY();
					break;
				}
				return false;
			}
		});

		// initView must come first, since initData binds the adapter to the chatListView that
		// initView looks up. instance is set before the script is told, so a close arriving at
		// once can finish the activity.
		initView();
		initData();
		instance = this;

		Helper.executeScriptHandler(s_callbackId, "open_feedback_list", true); 
	}

	/**
	 * Parses each entry's date to the start of its day and shows the date only on the first entry
	 * of each run with the same day. Dates D1, D1, D2 give true, false, true. A parse failure
	 * leaves 0, so an unparsable first entry matches the starting lastDate and its date stays
	 * hidden.
	 */
	private static void refreshDate(int count) {

		long lastDate = 0;

		// 同一天的消息只在第一条显示日期
		for (int i = 0; i < chatList.size(); i++) {

			String historyDate = chatList.get(i).getDate();
			long dt1 = 0;
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				dt1 = df.parse(historyDate).getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			if (dt1 != lastDate) {
				lastDate = dt1;
				chatList.get(i).setIsShowDate(true);

			} else {
				chatList.get(i).setIsShowDate(false);

			}

		}

		// Without an activity the flags are still updated and will be used once the adapter is
		// made.
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
			chatListView.setSelection(count);
		}
	}

	/**
	 * 聊天系统列表初始化
	 */
	private void initData() {
		// The adapter keeps the same static chatList object, so later additions show up after
		// notifyDataSetChanged.
		chatAdapter = new ChatAdapter(FeedbackChat.this, chatList);
		chatListView.setAdapter(chatAdapter);

	}

	/**
	 * 聊天系统UI视图初始化
	 */
	private void initView() {
		contentEditText = (EditText) this.findViewById(R.id.et_sendmessage);
		
		chatListView = (ListView) this.findViewById(R.id.listview);
		TextView unameView = (TextView) this.findViewById(R.id.uname);
		unameView.setText(uname);
		ImageView feedbackBg = (ImageView) this.findViewById(R.id.feedback_bg);
		picView = (ImageView) this.findViewById(R.id.pciView);
		// Both asset streams are closed by try-with-resources. If either cannot be opened, the
		// image setup is skipped, but the layout sizing below still runs.
		try (InputStream bgIn = Texas.instance.getAssets().open("res/img/index/bg-feedback.jpg");
				InputStream picIn = Texas.instance.getAssets().open("res/img/m.jpg")) {
			Bitmap bg = BitmapFactory.decodeStream(bgIn);
			BitmapDrawable bbg = new BitmapDrawable(bg);
			feedbackBg.setBackgroundDrawable(bbg);
			// Only values starting with "http" are fetched remotely, off the UI thread; the bundled
			// image shows until the remote one arrives, and stays if the fetch fails.
			if (!upic.equals("") && upic.startsWith("http")) {
				final String url = upic;
				new Thread() {
					public void run() {
						final Bitmap remote = returnBitMap(url);
						if (remote != null) {
							runOnUiThread(new Runnable() {
								public void run() {
									picView.setBackgroundDrawable(new BitmapDrawable(toRoundCorner(remote, 15)));
								}
							});
						}
					}
				}.start();
			}
			// The bundled picture is set right away; a remote one may replace it later on the UI
			// thread.
			Bitmap pic = BitmapFactory.decodeStream(picIn);
			BitmapDrawable bpic = new BitmapDrawable(toRoundCorner(pic, 15));
			picView.setBackgroundDrawable(bpic);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) picView.getLayoutParams();
	    // Sizes are in units of a 640 px wide layout scaled by adap, and the negative top margin
	    // lifts the picture over the panel's edge.
	    picParams.height = (int) (80*adap);
	    picParams.width = (int) (80*adap);
	    picParams.leftMargin = (int) (20*adap);
	    picParams.topMargin = -(int) (30*adap);

	   
        picView.setLayoutParams(picParams);


		ViewGroup.LayoutParams bgParams = feedbackBg.getLayoutParams();
		// The panel takes 3/4 of the screen height and 5/6 of its width; on a 1920 by 1080 screen
		// that is 1440 by 900 px.
		bgParams.height = context.getWindowManager().getDefaultDisplay()
				.getHeight() * 3 / 4;
		bgParams.width = context.getWindowManager().getDefaultDisplay()
				.getWidth() * 5 / 6;
		feedbackBg.setLayoutParams(bgParams);

		ViewGroup.LayoutParams params = chatListView.getLayoutParams();
		// The list is inset inside the panel by 90 units of height and 40 units of width.
		params.height = bgParams.height - (int) (90*adap); /* 为聊天列表动态设定显示大小 */
		params.width = bgParams.width - (int) (40*adap);
		chatListView.setLayoutParams(params);
				
		closeBut = (Button) this.findViewById(R.id.closebut);
		RelativeLayout.LayoutParams butParams = (RelativeLayout.LayoutParams) closeBut.getLayoutParams();
		butParams.height = (int) (56*adap);
		butParams.width = (int) (56*adap);
		butParams.rightMargin = -(int) (20*adap);
		butParams.topMargin = -(int) (20*adap);
		closeBut.setLayoutParams(butParams);
		closeBut.setOnClickListener(this);

		sendButton = (Button) this.findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		

		contentEditText.setText(contentUncompleted); // 聊天内容还原
		Log.i("echodjb---->", contentUncompleted);

	}
	
	private Button closeBut;
	private Button sendButton = null; // 发送按钮
	float down_x;
	float down_y;
	float mv_y;
	float up_x;
	float up_y;

	/**
	 * 聊天系统按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send: // 发送消息
			send();
			break;

		case R.id.closebut:
			close();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back goes through close() so the draft is saved. super is not called and false is
		// returned, so the default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 聊天系统玩家发送内容到手机端程序
	 */
	private void send() {
		String contentString = contentEditText.getText().toString();	
		if (contentString.length() > 0) {
			// Removes carriage returns and line feeds so the message is one line, e.g. "hi\nthere"
			// becomes "hithere". The field is cleared before the text goes to the script, and
			// empty input is not sent.
			Pattern pattern = Pattern.compile("\r|\n");
			contentString = pattern.matcher(contentString).replaceAll("");
			contentEditText.setText("");
			Helper.executeScriptHandler(s_callbackId, contentString, true);
		}
	}

	/**
	 * Reads rows from the list passed in, uses the position as the item id and never reorders
	 * anything.
	 */
	public class ChatAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private List<ChatEntity> chatList;

		/**
		 * 聊天系统列表消息初始化
		 * 
		 * @param context
		 */
		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.chatList = chatList;
			inflater = LayoutInflater.from(context);
		}

		public ChatAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 聊天系统列表项目不可点击
		 */
		@Override
		public boolean isEnabled(int position) {
			// Returning false for every position makes the rows impossible to click or select.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;
			// A row view is inflated once and then reused through its tag. The date bar's width is
			// set only when the view is inflated, to 5/6 of the screen width.
			if (convertView == null) {
				chatHolder = new ChatHolder();
				convertView = this.inflater
						.inflate(R.layout.feedback_chat_itme, null); // 加载自定义布局文件

				chatHolder.contentTextView = (TextView) convertView.findViewById(R.id.tv_chatMsg); // 消息内容
				chatHolder.userNameTextView = (TextView) convertView.findViewById(R.id.tv_userName); // 用户昵称
				chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time); // 发送时间
				chatHolder.dateTextView = (TextView) convertView.findViewById(R.id.tv_date); // 日期
				chatHolder.lenImgView = (ImageView) convertView.findViewById(R.id.date_len); // 日期栏长度			
				     
				ViewGroup.LayoutParams bgParams = chatHolder.lenImgView.getLayoutParams();
				bgParams.width = context.getWindowManager().getDefaultDisplay()
						.getWidth() * 5 / 6;
				chatHolder.lenImgView.setLayoutParams(bgParams);
				
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}			
			
			chatHolder.contentTextView.setText(chatList.get(position).getContent());
			chatHolder.userNameTextView.setText(chatList.get(position).getUserName());
			chatHolder.timeTextView.setText(chatList.get(position).getTime());			
			// Rows that are reused always get their date visibility set again, so a header never
			// carries over from another entry.
			if (!chatList.get(position).isShowDate()) {
				chatHolder.dateTextView.setVisibility(View.GONE);
				chatHolder.lenImgView.setVisibility(View.GONE);
			} else {
				
				chatHolder.dateTextView.setText(chatList.get(position).getDate());
				chatHolder.dateTextView.setVisibility(View.VISIBLE);
				chatHolder.lenImgView.setVisibility(View.VISIBLE);
			} 			

			return convertView;
		}

		private class ChatHolder {
			private TextView userNameTextView;
			private TextView contentTextView;
			private TextView timeTextView;
			private TextView dateTextView;
			private ImageView lenImgView;		
		}
	}
	
	/**
	 * Draws a filled oval the size of the bitmap, then draws the bitmap with SRC_IN so only pixels
	 * inside the oval remain. A white ring 5 units wide is then drawn, centred at half the width
	 * on both axes, which lines up with the oval only for square images.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectF, paint);

		// 外圈白色描边
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f*adap);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2,
				bitmap.getWidth() / 2, paint);
		return output;
	}

	/**
	 * Any failure, including a bad URL, a connection error or a decode error, returns null.
	 * initView then keeps the bundled m.jpg.
	 */
	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			// Blocks while connecting and downloading, which is why initView calls it from a
			// background thread.
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

}
