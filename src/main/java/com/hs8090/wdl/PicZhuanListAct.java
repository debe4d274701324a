/*
 * Lets the user pick a friend to forward a chat message to: initView loads the current user's
 * friends from the local database into the list, and a tap stores that friend's account and
 * avatar, then opens a confirmation dialog. confRsult, on DIA_WHAT_OK, closes any open
 * ChatActivity and starts a new one for the chosen friend with the message id to forward. The
 * chosen friend is kept in fields between the tap and the dialog result.
 */
package com.hs8090.wdl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs8090.wdl.adapter.MyAdapter;
import com.hs8090.wdl.chat.ChatActivity;
import com.hs8090.wdl.entity.FriendsObj;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.SqlTool;
import com.hs8090.wdl.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发：选择要转发给的好友
 */
public class PicZhuanListAct extends BaseMyAct {

	/**
	 * Set on item tap; confRsult opens the chat only once it is non-null.
	 */
	private String forwareUsername;
	private String forwardHeadImg;

	private ListView mListView;
	private FriendChooseAdapter mAdapter;
	private List<FriendsObj> mList;
	private String messageID;
	@Override
	public void backClick(View v) {
		finish();
	}
	private static final int DIA_WHAT_OK = 1042;
	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case DIA_WHAT_OK:
			try {
				// Closes the existing chat screen through its static instance; any failure, such
				// as no instance existing, is ignored.
				ChatActivity.activityInstance.finish();
			} catch (Exception e) {

			}
			Intent intent = new Intent(PicZhuanListAct.this, ChatActivity.class);
			if (null != forwareUsername) {
				intent.putExtra("userId", forwareUsername);
				intent.putExtra("forward_msg_id", messageID);
				intent.putExtra("head_img",forwardHeadImg);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	private void initView() {
		// 查找数据库好友
		messageID = getIntent().getStringExtra("forward_msg_id");
		SqlTool dbTools = new SqlTool(baseAct);
		mListView = (ListView) findViewById(R.id.lv);

		// A null result from the query is replaced with an empty list, so the adapter always gets
		// a list.
		mList = dbTools.queryFriends(Globle.getInstance().getCurrentUser().getId());

		if (mList == null) {
			mList = new ArrayList<FriendsObj>();
		}

		mAdapter = new FriendChooseAdapter(baseAct, mList);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					forwareUsername = mList.get(position).getAcc();
					forwardHeadImg = mList.get(position).getHead_img();
					// Passes DIA_WHAT_OK, the code confRsult acts on to perform the forward.
					confimDialog_yh(baseAct, "转发", "取消", "提示", "是否转发", DIA_WHAT_OK, 0);
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pic_send_friend_choose);

		initView();
	}

	/**
	 * 
	 * <P>
	 * 好友列表
	 * <P>
	 */
	private class FriendChooseAdapter extends MyAdapter<FriendsObj> {

		public FriendChooseAdapter(Context context,
				List<FriendsObj> list) {

			super(context, list);
		}

		@Override
		public int getContentView() {

			return R.layout.child_item;
		}

		@Override
		public void onInitView(View view, int position) {

			FriendsObj e = getList().get(position);
			ImageView id_child_img = get(view, R.id.id_child_img);
			ImageView item = get(view, R.id.item);
			// The row's item icon is hidden, leaving only the avatar and nickname; nickname + ""
			// shows "null" when the name is missing.
			item.setVisibility(View.GONE);
			TextView txt_child = get(view, R.id.id_child_txt);
			txt_child.setText(e.getNickName() + "");
			try {
				Globle.imageLoader.displayImage("http://203.0.113.10/m/"
						+ e.getHead_img(), id_child_img, Utils.Opitions(40, context) ,null);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}
}
