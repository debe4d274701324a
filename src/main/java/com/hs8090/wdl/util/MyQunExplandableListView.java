/*
 * Shows the current user's friends in expandable groups, with a checkbox on each friend so several
 * can be picked at once. Setup registers a refresh broadcast receiver and calls request, which
 * posts the user's id on a background thread and passes the JSON reply through handler to the
 * view's thread. The handler rebuilds groupObjs and the matching per-group checked-state maps in
 * tags, and writes each friend as a row through sqlTool before refreshing the adapter. Checked
 * accounts are kept in frids, saved through SharePreferenceUtil after every change, and their
 * count is reported to the listener.
 */
package com.hs8090.wdl.util;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs8090.Interface.OnQunFaCheckItemListener;
import com.hs8090.wdl.PersonHostActivity;
import com.hs8090.wdl.R;
import com.hs8090.wdl.dialog.MyDelDialog;
import com.hs8090.wdl.entity.FriendsObj;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.GroupObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyQunExplandableListView extends ExpandableListView implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private Context context_;
	private static final String TAG = "MyQunExplandableListView";
	/**
	 * Accounts of the checked friends. Because it is a set, checking the same account twice keeps
	 * a single entry.
	 */
	private Set<String> frids;
	private SharePreferenceUtil sharePreferenceUtil;
	ExpandInfoAdapter adapter;
	/**
	 * Groups in the order the server sends them; index i here lines up with index i in tags.
	 */
	List<GroupObj> groupObjs = null;
	private boolean isClickItem = false;
	private static final int FRIEND_LIST = 200;
	private SqlTool sqlTool;
	/**
	 * One map per group, from child index to checked state. It stays null until the first
	 * successful friend-list reply, so setAllChecked and child rendering depend on that reply
	 * having arrived.
	 */
	private List<Map<Integer, Boolean>> tags;

	// 选中Item监听
	private OnQunFaCheckItemListener listener;

	/**
	 * Only one listener is kept, and a later call replaces the earlier one.
	 */
	public void setOnQunFaCheckItemListener(OnQunFaCheckItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 得到当前选择好友的个数
	 * 
	 * @return
	 */
	public int getCheckListSize() {
		// Counts the stored preference list rather than frids, so the result is whatever setList
		// last wrote.
		return sharePreferenceUtil.getList().size();
	}

	/**
	 * 全选
	 */
	public void setAllChecked(boolean isClick) {
		this.isClickItem = isClick;
		// Every friend in every group gets the same tag, and its account is added or removed,
		// before the set is saved once and reported once. For example, with groups of 3 and 1
		// friends and isClick true, frids ends with 4 accounts and onCheckItem(4) is called.
		int groupSize = groupObjs.size();
		for (int i = 0; i < groupSize; i++) {
			int childSize = groupObjs.get(i).getList().size();
			for (int j = 0; j < childSize; j++) {
				tags.get(i).put(j, isClick);
				String acc = groupObjs.get(i).getList().get(j).getAcc();
				if (isClick) {
					frids.add(acc);
				} else {
					frids.remove(acc);
				}
			}
		}
		sharePreferenceUtil.setList(frids);
		if (listener != null) {
			listener.onCheckItem(frids.size());
		}
		Log.w(TAG, "100 notifyDataSetChanged ");
		adapter.notifyDataSetChanged();
	}

	/**
	 * 清空设置的数据
	 */
	public void clearSetData() {
		// Only the account set and its stored copy are emptied; the maps in tags keep their
		// states, and getChildView adds the account of any row still tagged as checked the next
		// time that row is drawn.
		frids.clear();
		sharePreferenceUtil.setList(frids);
	}

	public MyQunExplandableListView(Context context) {
		this(context, null);
	}

	public MyQunExplandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors end here, so init runs once per view.
	 */
	public MyQunExplandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context_ = context;
		setGroupIndicator(null);
		setVerticalScrollBarEnabled(false);
		setOnChildClickListener(this);
		setOnGroupClickListener(this);
		// This registration is paired with the unregister call in onDetachedFromWindow.
		IntentFilter filter = new IntentFilter("com.hs8090.wdl.action_refresh");
		context.registerReceiver(receiver, filter);

		groupObjs = new ArrayList<GroupObj>();

		setCacheColorHint(android.graphics.Color.TRANSPARENT);
		setDividerHeight(0);
		setChildrenDrawnWithCacheEnabled(false);
		setGroupIndicator(null);
		sharePreferenceUtil = new SharePreferenceUtil(context_, "wdl");
		sqlTool = new SqlTool(context);
		ColorDrawable drawable_tranparent_ = new ColorDrawable(
				android.graphics.Color.TRANSPARENT);
		setSelector(drawable_tranparent_);
		frids = new HashSet<String>();
		adapter = new ExpandInfoAdapter();
		setAdapter(adapter);

		// Loading starts straight away. If there is no network, request returns early and the list
		// stays empty until a refresh broadcast arrives.
		request(FRIEND_LIST);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("com.hs8090.wdl.action_refresh".equals(intent.getAction())) {
				// Clearing and redrawing before the request hides stale groups while the reply is
				// pending. The tags maps are replaced only when the reply is parsed.
				groupObjs.clear();
				adapter.notifyDataSetChanged();
				request(FRIEND_LIST);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// its screen is closed: the list goes with it
		context_.unregisterReceiver(receiver);
	}

	String[] str_group_items_ = new String[] { "第一组", "第二组", "第三组", "第四组", "第五组" };
	String[][] str_child_items_ = new String[][] {
			{ "这是第一条", "这是第二条" },
			{ "这是第一条", "这是第二条", "这是第三条" },
			{ "这是第一条" },
			{ "这是第一条", "这是第二条" },
			{ "这是第一条", "这是第二条", "这是第三条", "这是第四条" }, };

	/**
	 * Reads groupObjs and tags straight from the enclosing view, so it has no state of its own.
	 */
	public class ExpandInfoAdapter extends BaseExpandableListAdapter {
		LinearLayout mGroupLayout;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupObjs.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group position that is out of range reports zero children instead of throwing.
			int i = 0;
			try {
				i = groupObjs.get(groupPosition).getList().size();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return i;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = null;

			// A new row is inflated on every call and convertView is ignored, so the listeners
			// below capture this call's positions.
			view = LayoutInflater.from(context_).inflate(R.layout.child_item,
					null);
			final CheckBox item = (CheckBox) view.findViewById(R.id.items);
			final ImageView itemiv = (ImageView) view.findViewById(R.id.item);
			ImageView id_child_img = (ImageView) view
					.findViewById(R.id.id_child_img);
			TextView txt_child = (TextView) view.findViewById(R.id.id_child_txt);
			itemiv.setVisibility(ImageView.GONE);
			item.setVisibility(CheckBox.VISIBLE);

			// The value unboxes from the map that the handler filled with keys 0 to n-1, one per
			// child in the group.
			boolean ischeck = tags.get(groupPosition).get(childPosition);
			if (ischeck) {
				item.setChecked(true);

			} else {
				item.setChecked(false);
			}

			// Drawing a row also syncs the shared state: a checked row adds its account, an
			// unchecked one removes it, and each case saves the set and reports the count, so
			// every redraw rewrites the preferences.
			if (item.isChecked()) {

				Log.e("groupPosition=", groupPosition + "");
				Log.e("childPosition=", childPosition + "");

				Map<Integer, Boolean> map = tags.get(groupPosition);
				map.put(childPosition, true);
				frids.add(groupObjs.get(groupPosition).getList()
						.get(childPosition).getAcc());
				sharePreferenceUtil.setList(frids);
				Log.e("TAG", " map =" + map.toString());
				Log.e("TAG", " friendList = " + frids.toString());
				Log.e("TAG", " tags = " + tags.toString());

			} else {
				Map<Integer, Boolean> map = tags.get(groupPosition);
				map.put(childPosition, false);
				boolean removed = frids.remove(groupObjs.get(groupPosition).getList()
						.get(childPosition).getAcc());
				Log.e("TAG", " boolean =  " + removed);
				Log.e("TAG", " boolean fri = " + frids.toString());
				sharePreferenceUtil.setList(frids);
			}

			if (listener != null) {
				listener.onCheckItem(frids.size());
			}
			// The checkbox flips its own state before onClick runs, so isChecked here is the new
			// state.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (item.isChecked()) {

						Log.e("groupPosition=", groupPosition + "");
						Log.e("childPosition=", childPosition + "");

						Map<Integer, Boolean> map = tags.get(groupPosition);
						map.put(childPosition, true);
						frids.add(groupObjs.get(groupPosition).getList()
								.get(childPosition).getAcc());
						sharePreferenceUtil.setList(frids);
						Log.e("TAG", " map =" + map.toString());
						Log.e("TAG", " friendList = " + frids.toString());
						Log.e("TAG", " tags = " + tags.toString());

					} else {
						Map<Integer, Boolean> map = tags.get(groupPosition);
						map.put(childPosition, false);
						boolean removed = frids.remove(groupObjs.get(groupPosition)
								.getList().get(childPosition).getAcc());
						Log.e("TAG", " boolean =  " + removed);
						Log.e("TAG", " boolean fri = " + frids.toString());
						sharePreferenceUtil.setList(frids);
					}

					if (listener != null) {
						listener.onCheckItem(frids.size());
					}
				}

			});

			txt_child.setText(groupObjs.get(groupPosition).getList()
					.get(childPosition).getNickName());
			// The head-image path is appended to a fixed base address and loaded by the shared
			// image loader into id_child_img.
			Globle.imageLoader.displayImage(
					"http://203.0.113.1/m/"
							+ groupObjs.get(groupPosition).getList()
									.get(childPosition).getHead_img(),
					id_child_img, Utils.Opitions(40, context_), null);

			// itemiv is set to GONE above, so in this list it takes no taps.
			itemiv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// parseInt throws NumberFormatException if tag_uid is not an integer string.
					MyDelDialog delDialog = new MyDelDialog(context_,
							R.style.dialog, sharePreferenceUtil.getUser()
									.getId(), Integer.parseInt(groupObjs
									.get(groupPosition).getList()
									.get(childPosition).getTag_uid()));

					delDialog.setCanceledOnTouchOutside(false);
					delDialog.show();
				}
			});
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupObjs.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupObjs.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group rows reuse convertView, unlike child rows.
			if (convertView == null)
				convertView = LayoutInflater.from(context_).inflate(
						R.layout.group_item, null);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.id_group_img);
			TextView tvNum = (TextView) convertView.findViewById(R.id.tvNum);

			try {
				tvNum.setText("" + groupObjs.get(groupPosition).getList().size());
			} catch (Exception e) {
				int lastIndex = groupObjs.get(groupPosition).getList().size()-1;
				tvNum.setText(""+lastIndex);
				e.printStackTrace();
			}
			

			// The icon shows the expanded state because init turns off the built-in group
			// indicator.
			if (isExpanded) {
				iv.setImageResource(R.drawable.b5_icon);
			} else {
				iv.setImageResource(R.drawable.b6_icon);
			}
			TextView txt_group = (TextView) convertView
					.findViewById(R.id.id_group_txt);
			txt_group.setText(groupObjs.get(groupPosition).getName());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		};

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

	/**
	 * Tapping a row opens PersonHostActivity for that friend, with the account as the intent's
	 * data URI and the other fields as extras. Returning false leaves the list's own click
	 * handling in place.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Intent personIntent = new Intent(getContext(), PersonHostActivity.class);
		String acc = groupObjs.get(groupPosition).getList().get(childPosition)
				.getAcc();
		String head_img = groupObjs.get(groupPosition).getList()
				.get(childPosition).getHead_img();
		String nick = groupObjs.get(groupPosition).getList().get(childPosition)
				.getNickName();
		Uri userNameUri = Uri.parse(acc + "");
		personIntent.setData(userNameUri);
		personIntent.putExtra("toacc", acc);
		personIntent.putExtra("FRIENDID", "");
		personIntent.putExtra("head_img", head_img);
		personIntent.putExtra("user", nick);
		personIntent.putExtra("USERID", "");
		personIntent.putExtra(
				"tag_uid",
				groupObjs.get(groupPosition).getList().get(childPosition)
						.getTag_uid());
		getContext().startActivity(personIntent);

		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		// Returning false lets the list expand and collapse the group as usual.
		return false;
	}

	/**
	 * The handler binds to the looper of the thread that builds the view, so handleMessage runs
	 * there and can update the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRIEND_LIST:
				/**
				 * 加载数据
				 * */

				String str = msg.obj.toString();
				try {

					JSONObject object = new JSONObject(str);
					JSONObject data = object.getJSONObject("data");
					int res = data.getInt("res");
					// A res value other than 1, or any parse error caught below, leaves the
					// current groups and tags as they are.
					if (res == 1) {
						// Groups are cleared and tags replaced before the array is read, so an
						// entry that fails to parse midway leaves only the groups parsed before
						// it.
						groupObjs.clear();
						tags = new ArrayList<Map<Integer, Boolean>>();
						JSONArray array = data.getJSONArray("array");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							GroupObj group = new GroupObj();
							group.setId(obj.getString("id"));
							group.setName(obj.getString("name"));

							JSONArray friendArray = obj.getJSONArray("friends");
							List<FriendsObj> list = new ArrayList<FriendsObj>();
							Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
							for (int j = 0; j < friendArray.length(); j++) {
								JSONObject fObject = friendArray.getJSONObject(j);
								FriendsObj friendsObj = new FriendsObj();
								friendsObj.setTag_uid(fObject
										.getString("tag_uid"));
								friendsObj.setAcc(fObject.getString("acc"));
								friendsObj.setNickName(fObject
										.getString("nickName"));
								friendsObj.setHead_img(fObject
										.getString("head_img"));
								list.add(friendsObj);

								ContentValues values = new ContentValues();
								values.put("tag_uid",
										fObject.optString("tag_uid"));
								values.put("acc", fObject.optString("acc"));
								values.put("nickName",
										fObject.optString("nickName"));
								values.put("head_img",
										fObject.optString("head_img"));
								// The seach column joins nickname, account and tag_uid with
								// spaces; nickname Ann, account a1 and tag_uid 7 give "Ann a1 7".
								values.put("seach",
										fObject.optString("nickName") + " " + fObject.optString("acc") + " " + fObject.optString("tag_uid"));
								values.put("uid", Globle.getInstance()
										.getCurrentUser().getId());

							
								// Each child starts unchecked under its index j, so the map's keys
								// match the positions in list.
								map.put(j, false);
								sqlTool.add(values);

							}
						

							tags.add(map);
							group.setList(list);
							groupObjs.add(group);
						}

						Log.e(TAG, " QunFaListView tag = " + tags.toString());
						Log.w(TAG, "491 notifyDataSetChanged ");
						
						adapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns without doing anything when offline. Otherwise each call starts a new thread, and
	 * any request id other than FRIEND_LIST does nothing.
	 */
	public void request(final int requestId) {

		if (!Utils.isNetworkAvailable(context_)) {
			return;
		}

		new Thread(new Runnable() {
			String url = null;
			JSONObject obj = null;
			Map<String, String> params = null;

			@Override
			public void run() {

				switch (requestId) {
				case FRIEND_LIST:
					url = "http://203.0.113.1/m/friend_list.php";
					obj = new JSONObject();
					params = new HashMap<String, String>();
					try {
						// If reading the user id fails, the request is still sent, with an empty
						// JSON object.
						obj.put("uid",
								sharePreferenceUtil.getUser().getId());

					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// The whole JSON body goes in a single form field named pms.
					params.put("pms", obj.toString());

					try {
						HttpConnectionUtil.httpConnect(url, params,
								HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

									@Override
									public void execute(String response) {
										// The response is passed through handler so parsing and
										// adapter updates happen on the handler's thread, not on
										// this worker thread.
										Message message = handler
												.obtainMessage();
										message.obj = response;
										message.what = FRIEND_LIST;
										handler.sendMessage(message);
										Log.e("TAG", response);
									}
								}, new HttpLoadingCallback() {

									@Override
									public void loading(int persent) {

									}
								});
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}).start();
	}

	private class ViewHolderChild {

		ImageView id_child_img, itemiv;
		CheckBox item;
		TextView txt_child;
	}

}
