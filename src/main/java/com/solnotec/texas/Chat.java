/*
 * Shows a chat overlay activity on top of a Cocos2d-x game and hands typed text and emotion codes
 * back to script code through Helper.executeScriptHandler, using the callback id given to open.
 * Most state is static: setContext and init must run before open or addNewMsg, because they set
 * context and create historyList and chatList. open stores the history limit, the @ names and the
 * callback id, then posts gotoChatView to Texas; onCreate builds the views, fills the list from
 * historyList and sets instance. addNewMsg always appends to historyList, and adds a visible row
 * only once an adapter exists. close saves unsent text in contentUncompleted, which the next
 * onCreate restores.
 */
package com.solnotec.texas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnotec.texas.chat.AtItem;
import com.solnotec.texas.chat.ChatEntity;
import com.solnotec.texas.chat.EmotionItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class Chat extends Activity {
	/**
	 * Set at the end of onCreate and cleared by close, so a non-null value means the chat window
	 * is open.
	 */
	public static Chat instance = null;

	private static Cocos2dxActivity context;
	private static EditText contentEditText = null;
	private static ListView chatListView = null;

	private static ChatAdapter chatAdapter = null;
	/**
	 * Handle passed to Helper.executeScriptHandler with each sent message or emotion; reset to
	 * zero by close.
	 */
	public static int s_callbackId = 0;
	/**
	 * Draft text saved by close and put back into the edit box by initView.
	 */
	public static String contentUncompleted = "";

	/**
	 * Screen width divided by 640, e.g. a 1280 px wide screen gives 2.0; the shown code only
	 * assigns it.
	 */
	private static float adap;
	/**
	 * Each entry is a JSONArray whose index 0 is the user name and index 1 the message content, as
	 * read by addNewMsg and initData.
	 */
	private static List<JSONArray> historyList;
	private static List<ChatEntity> chatList;
	/**
	 * Names offered in the @ list; rebuilt on every open.
	 */
	private static List<String> atNameArrayList = null;

	private  ListView atListView;
	private GridView emoGridView;

	private Button  atButton = null;
	private Button emotionButton = null;

	public EmotionItem mEmotionItem;
	private AtItem mAtItem;

	/**
	 * The width is cast to float before dividing, so 720 gives 1.125 and not 1.
	 */
	public static void setContext(Cocos2dxActivity c) {
		context = c;
		adap = (float) context.getWindowManager().getDefaultDisplay()
				.getWidth()
				/ 640;
	}

	/**
	 * Must run before open, which reads historyList.size(); calling it again drops all history.
	 */
	public static void init() {
		historyList = new ArrayList<JSONArray>();
		chatList = new ArrayList<ChatEntity>();
	}

	public static void open(int uid, String uname, String historyJson,
			String nameJson, int maxCount, int callbackId) {
		// Keeps only the newest maxCount entries, e.g. 30 entries with maxCount 20 keep indices 10
		// to 29; subList returns a view backed by the old list.
		if (historyList.size() > maxCount) {
			historyList = historyList.subList(historyList.size() - maxCount,
					historyList.size());
		}
		atNameArrayList = new ArrayList<String>();
		// If nameJson is not valid JSON the exception is swallowed, and the @ list stays empty.
		try {
			JSONArray nameJSONArray = new JSONArray(nameJson);
			for (int i = 0; i < nameJSONArray.length(); i++) {
				atNameArrayList.add(nameJSONArray.getString(i));
			}
		} catch (JSONException e1) {
		}
		Texas.instance.sendMessage(Texas.gotoChatView);
		s_callbackId = callbackId;

		// One-shot timer: calls Helper.doResume once, then cancels the timer so its background
		// thread ends.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Helper.doResume();
				timer.cancel();
			}
		};
		// 500ms后执行task任务；
		timer.schedule(task, 500);

		if (!historyJson.equals("")) {
		}
	}

	/**
	 * Reads the edit box before finishing so the draft survives; contentEditText is static and is
	 * set by initView whenever instance is non-null. s_callbackId is reset even if no window is
	 * open.
	 */
	public static void close() {
		if (instance != null) {
			contentUncompleted = contentEditText.getText().toString();
			instance.finish();
			instance = null;
		}
		s_callbackId = 0;
	}

	/**
	 * May be called from any thread; the work is posted to the UI thread of context because the
	 * list view and adapter must be touched there. newMsg is a JSON array such as ["p1","hi"],
	 * shown as "p1 : hi"; an empty string is ignored and malformed JSON is logged and dropped.
	 */
	public static void addNewMsg(final String newMsg) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (newMsg.length() > 0) {
					try {
						JSONArray mhistoryJson = new JSONArray(newMsg);
						// Added before the fields are read, so an array with fewer than two items
						// still enters the history but gets no row.
						historyList.add(mhistoryJson);

						String historyUserName = mhistoryJson.getString(0)
								+ " : ";
						String historyContent = mhistoryJson.getString(1);
						// While no adapter exists the message is kept only in historyList;
						// initData rebuilds the rows from it on the next onCreate.
						if (chatAdapter != null) {
							ChatEntity chatEntity = new ChatEntity();
							chatEntity.setUserName(historyUserName);
							chatEntity.setContent(historyContent);

							chatList.add(chatEntity);

							chatAdapter.notifyDataSetChanged();
							// Scrolls to the newest row.
							chatListView.setSelection(chatList.size() - 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setTheme(R.style.Transparent);
		setContentView(R.layout.main);

		ListView layoutView = (ListView)findViewById(R.id.listview);

		layoutView.setOnTouchListener(new OnTouchListener() {
			float down_x;float up_x;
			float down_y;float up_y;
			public boolean onTouch(View v, MotionEvent event) {
			    int eventaction=event.getAction();

			    switch(eventaction)
			    {
			     case MotionEvent.ACTION_DOWN:
			      down_x=event.getX();
			      down_y=event.getY();
			      break;
			     case MotionEvent.ACTION_UP:
			      up_x=event.getX();
			      up_y=event.getY();
			      break;
			     case MotionEvent.ACTION_MOVE:
			      float mv_y=event.getY();
			      double pl_move=Math.abs(mv_y-down_y);
			      // A vertical drag of more than 90 px from the down point hides the keyboard.
			      if(pl_move>90){
			    	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			      }
			      break;
			   }
			   // On ACTION_UP only, a tap closes the chat: the down and up positions are under 10 px
			   // apart both ways, so a scroll or a vertical drag does not.
			   if(eventaction==MotionEvent.ACTION_UP&&Math.abs(down_x-up_x)<10&&Math.abs(down_y-up_y)<10)//close
			    {
			     close();
			    }

			    // Returning false lets the list still handle scrolling itself.
			    return false;

			} });
		// initView must run first, because initData uses chatListView, emoGridView and atListView,
		// which initView finds.
		initView();
		initData();
		instance = this;
	}

	/**
	 * Rebuilds chatList from historyList on every create, so messages received while the window
	 * was closed appear. new JSONArray(historyList) wraps the list of arrays; if a row fails to
	 * parse, the rows before it stay.
	 */
	private void initData() {
		try {
			JSONArray mhistoryJson = new JSONArray(historyList);
			chatList.clear();
			for (int i = 0; i < mhistoryJson.length(); i++) {
				String historyUserName = mhistoryJson.getJSONArray(i)
						.getString(0)
						+ " : ";
				String historyContent = mhistoryJson.getJSONArray(i)
						.getString(1);
				ChatEntity chatEntity = new ChatEntity();
				chatEntity.setContent(historyContent);
				chatEntity.setUserName(historyUserName);
				chatList.add(chatEntity);
			}
			Log.i("echo--->", ""+chatList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter shares the static chatList, so rows added by addNewMsg show after
		// notifyDataSetChanged.
		chatAdapter = new ChatAdapter(this, chatList);
		chatListView.setAdapter(chatAdapter);


		mEmotionItem = new EmotionItem(this);
		// Both panels start with a count of zero and stay empty until their button is pressed.
		mEmotionItem.setCount(0);

		emoGridView.setAdapter(mEmotionItem);
		emoGridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{

				// Position 0 becomes "[emo-1]", matching face/1.png in ChatAdapter; the code goes
				// to script and is not added to the list here.
				String emoString = "[emo-"+(position+1)+"]";
				Helper.executeScriptHandler(s_callbackId, emoString, true);
			}
		});

		mAtItem = new AtItem(this,atNameArrayList);
		mAtItem.setCount(0);
		atListView.setAdapter(mAtItem);
		atListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Skips positions beyond the list and blank names; otherwise appends "@name " and
				// moves the cursor to the end.
				if(atNameArrayList.size()>position)
				{
					if(!atNameArrayList.get(position).equals(""))
					{
						String at_uname = "@"+atNameArrayList.get(position)+" ";
						contentEditText.setText(contentEditText.getText().toString()+at_uname);
						contentEditText.setSelection(contentEditText.length());

						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					    // Toggles the soft keyboard so the user can keep typing after the name.
					    imm.toggleSoftInput(0, InputMethodManager. HIDE_NOT_ALWAYS);
					}
				}
			}
		});

	}

	private void initView() {

		atListView = (ListView)findViewById(R.id.at_listview);

		emoGridView = (GridView)findViewById(R.id.emo_gridView1);

		contentEditText = (EditText) findViewById(R.id.et_sendmessage);
		contentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		contentEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		// Both the IME send action and the Enter key call send; the event is reported as handled
		// only then.
		contentEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							send();
							handled = true;
						}
						return handled;
					}
				});


		chatListView = (ListView) findViewById(R.id.listview);

        atButton = (Button) findViewById(R.id.btn_at);
		// On press, shows the pressed image and either opens the @ list or shows a toast when
		// there are no names; opening one panel empties the other by setting its count to zero. On
		// release, restores the normal image.
		atButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()== MotionEvent.ACTION_DOWN){
					try (InputStream in = Texas.instance.getAssets().open("res/img/chat/at-press.png")) {
	                    Bitmap atbg = BitmapFactory.decodeStream(in);
	                    BitmapDrawable atbbg = new BitmapDrawable(atbg);
	    				atButton.setBackgroundDrawable(atbbg);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(atNameArrayList==null || atNameArrayList.size()==0)
					{
						Toast.makeText(Texas.instance, "房间没有其他玩家", Toast.LENGTH_SHORT).show();
					}else
					{
						mAtItem.setCount(atNameArrayList.size());
						mAtItem.notifyDataSetChanged();

						mEmotionItem.setCount(0);
						mEmotionItem.notifyDataSetChanged();

						 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				else if(event.getAction()== MotionEvent.ACTION_UP){
					try (InputStream in = Texas.instance.getAssets().open("res/img/chat/at.png")) {
						Bitmap atbg = BitmapFactory.decodeStream(in);
						BitmapDrawable atbbg = new BitmapDrawable(atbg);
						atButton.setBackgroundDrawable(atbbg);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Returning false keeps the button's normal touch handling.
				return false;
			}
		});

        emotionButton = (Button) findViewById(R.id.btn_emotion);
        emotionButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()== MotionEvent.ACTION_DOWN){
					try (InputStream in = Texas.instance.getAssets().open("res/img/chat/emotion-press.png")) {
						Bitmap bg = BitmapFactory.decodeStream(in);
						BitmapDrawable bbg = new BitmapDrawable(bg);
						emotionButton.setBackgroundDrawable(bbg);

					} catch (IOException e) {
						e.printStackTrace();
					}

					// 12 matches the twelve face images loaded by ChatAdapter.
					mEmotionItem.setCount(12);
					mEmotionItem.notifyDataSetChanged();

					mAtItem.setCount(0);
					mAtItem.notifyDataSetChanged();

					 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				else if(event.getAction()== MotionEvent.ACTION_UP){
					try (InputStream in = Texas.instance.getAssets().open("res/img/chat/emotion.png")) {
						Bitmap bg = BitmapFactory.decodeStream(in);
						BitmapDrawable bbg = new BitmapDrawable(bg);
						emotionButton.setBackgroundDrawable(bbg);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});

        // Sets the starting backgrounds; try-with-resources closes both streams.
        try (InputStream in = Texas.instance.getAssets().open("res/img/chat/emotion.png");
        		InputStream atIn = Texas.instance.getAssets().open("res/img/chat/at.png")) {
            Bitmap bg = BitmapFactory.decodeStream(in);
            BitmapDrawable bbg = new BitmapDrawable(bg);
			emotionButton.setBackgroundDrawable(bbg);

			Bitmap atbg = BitmapFactory.decodeStream(atIn);
			BitmapDrawable atbbg = new BitmapDrawable(atbg);
			atButton.setBackgroundDrawable(atbbg);
		} catch (IOException e) {
			e.printStackTrace();
        }


		// Puts back the draft that close saved.
		contentEditText.setText(contentUncompleted);

	}

	/**
	 * Back closes the chat through close, so the draft is kept and the callback id reset.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty text does nothing. All carriage returns and line feeds are removed, e.g. "a\nb"
	 * becomes "ab". The box is cleared, and the text goes only to script, with no row added here.
	 */
	private void send() {
		String contentString = contentEditText.getText().toString();
		if (contentString.length() > 0) {
			Pattern p = Pattern.compile("\r|\n");
			Matcher m = p.matcher(contentString);
			contentString = m.replaceAll("");

			contentEditText.setText("");
			Helper.executeScriptHandler(s_callbackId, contentString, true);
		}

	}

	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById.
	 */
	private class ChatHolder {
		private TextView userNameTextView;
		private TextView contentTextView;
		private ImageView emoImgView;
	}


	public class ChatAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ChatEntity> chatList;
		private Context ctx;
		/**
		 * Face images in load order; any that fail to load are skipped, which shifts the later
		 * indices.
		 */
		private List<BitmapDrawable> imgs = null;

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			ctx=context;
			this.chatList = chatList;
			inflater = LayoutInflater.from(context);

			initImg();

		}

        /**
         * Loads face/1.png to face/12.png from assets.
         */
        private	void initImg()
		{
			imgs = new ArrayList<BitmapDrawable>();
	        for(int i=0;i<12;i++)
	        {
				String res = "res/img/chat/face/"+(i+1)+".png";
				BitmapDrawable bbg = null;
	        	try (InputStream in = Texas.instance.getAssets().open(res)) {
		            Bitmap bg = BitmapFactory.decodeStream(in);
		            bbg = new BitmapDrawable(bg);
				} catch (IOException e) {
					e.printStackTrace();
				}
	             if(bbg!=null)
	             {
	            	 imgs.add(bbg);
	             }
	        }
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

		@Override
		public boolean isEnabled(int position) {
			// Rows cannot be selected or clicked.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder;
			if (convertView == null) {
				chatHolder = new ChatHolder();
				convertView = inflater.inflate(R.layout.chat_item, null);
				chatHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_chatMsg);
				chatHolder.userNameTextView = (TextView) convertView
						.findViewById(R.id.tv_userName);
				chatHolder.emoImgView = (ImageView)convertView
						.findViewById(R.id.emo_img);
				convertView.setTag(chatHolder);
			}
			else {
				chatHolder = (ChatHolder) convertView.getTag();
			}

			// A code like "[emo-3]" is split on "-" to get "3]", then on "]" to get "3", giving
			// imgs.get(2) with the text cleared; a non-number or an out-of-range index falls into
			// the catch and shows the raw text.
			if(chatList.get(position).getContent().startsWith("[emo-")&&chatList.get(position).getContent().endsWith("]"))
			{
				try
				{
					chatHolder.contentTextView.setText("");
					int index = Integer.parseInt(chatList.get(position).getContent().split("-")[1].split("]")[0]);
					chatHolder.emoImgView.setBackgroundDrawable(imgs.get(index-1));
				}
				catch(Exception e)
				{
					chatHolder.contentTextView.setText(chatList.get(position).getContent());
					chatHolder.emoImgView.setBackgroundDrawable(null);
				}

			}
			else
			{
				// The image is cleared because row views are reused and may still hold an emotion
				// image.
				chatHolder.contentTextView.setText(chatList.get(position).getContent());
				chatHolder.emoImgView.setBackgroundDrawable(null);
			}

			chatHolder.userNameTextView
					.setText(chatList.get(position).getUserName());

			return convertView;
		}

	}

}
