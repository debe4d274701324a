/*
 * Shows system messages kept in a local database per user, and fetches new ones from
 * sys_msg_list.php on open and on each pull-down. The cached list is shown first. RunReq then
 * reports back to handler with SUCCESS_LIST or FAIL_LIST, and new items are written to the
 * database before the list is re-read from it. The menu action clears every stored message after a
 * confirm dialog, which comes back through confRsult as WHAT_OK.
 */
package com.hs8090.wdl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.entity.MsgEntity;
import com.hs8090.utils.utils.MyAdapter;
import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.SqlTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新消息
 */
public class MsgCenterAct extends BaseMyAct implements PullToRefreshBase.OnRefreshListener<ListView> {

	private static final int SUCCESS_LIST = 291;
	private static final int FAIL_LIST = 292;

	private static final int WHAT_OK = 295;

	private Context context;
	private PullToRefreshListView mListView;
	private List<MsgEntity> mList;
	private MsgAdapter mAdapter;
	private ViewGroup layNodata;
	private SqlTool db;
	private String uid = "";

	@Override
	public void backClick(View v) {
		finish();
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case WHAT_OK:
			// Rows are deleted from the database first, so a later re-query cannot bring the
			// cleared messages back.
			db.delAllmsg(uid);
			if (mList == null) {
				mList = new ArrayList<MsgEntity>();
			}
			mList.clear();
			mAdapter.setList(mList);
			showNodata();
			break;
		}
	}

	public void menuClick(View v) {
		// With nothing shown, a toast appears instead of the dialog.
		if (mAdapter.getCount() == 0) {
			toastShort("暂无消息可清除", true);
		} else {
			// WHAT_OK is the code confRsult reacts to by clearing the messages.
			confimDialog_yh(context, "清空", "取消", "提示", "是否清空全部消息记录?", WHAT_OK, 0);
		}
	}

	private void initView() {

		init();
		// uid must be set before the database is queried and before the request is built, because
		// both are keyed by it.
		uid = spu.getUser().getId();
		db = new SqlTool(context);

		mListView = (PullToRefreshListView) findViewById(R.id.lv);
		// Stored messages appear immediately, before any network reply.
		mList = db.queryMsgList(uid);
		if (mList == null) {
			mList = new ArrayList<MsgEntity>();
		}
		layNodata = (ViewGroup) findViewById(R.id.layNodata);
		mAdapter = new MsgAdapter(context, mList);

		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		showNodata();
		startReqList();

	}

	private void showNodata() {
		// The empty-state view is shown when there is no adapter yet or it has zero rows, and
		// hidden otherwise.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			layNodata.setVisibility(View.VISIBLE);
		} else {
			layNodata.setVisibility(View.GONE);
		}
	}

	private void startReqList() {
		if (isNetworkAvailable(context)) {

			JSONObject jp = new JSONObject();
			try {
				jp.put("uid", uid);
			} catch (Exception e) {
			}
			// SUCCESS_LIST and FAIL_LIST are the only codes handler acts on for this request.
			new Thread(new RunReq(jp, "http://203.0.113.10/m/sys_msg_list.php", handler, context, SUCCESS_LIST, FAIL_LIST))
					.start();

		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_msg_center);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only when the screen is first created.
		HSUtils.clearSysNum(context);
	}

	private class MsgAdapter extends MyAdapter<MsgEntity> {

		public MsgAdapter(Context context, List<MsgEntity> list) {
			super(context, list);
		}

		@Override
		public int getContentView() {
			return R.layout.item_msg_list;
		}

		@Override
		public void onInitView(View view, int position) {
			TextView tvCont = get(view, R.id.tvCont);
			TextView tvSdate = get(view, R.id.tvSdate);
			MsgEntity e = getList().get(position);
			tvCont.setText("" + e.getCont());
			tvSdate.setText("" + e.getSdate());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		startReqList();
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The pull-to-refresh spinner is stopped for any outcome, including FAIL_LIST.
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			switch (msg.what) {
			case SUCCESS_LIST:
				// On success msg.obj is treated as the JSONObject holding "array". A null object
				// skips the update.
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					JSONArray arr = data.optJSONArray("array");
					int arrLen = arr.length();
					// An empty array leaves the current list and the empty-state view untouched.
					if (arrLen != 0) {
						for (int i = 0; i < arrLen; i++) {
							db.addMsgItem(uid, new MsgEntity(arr.optJSONObject(i)).getValues());
						}
						// The list is re-read from the database instead of appending the new
						// items, so it always mirrors what is stored.
						mList = db.queryMsgList(uid);
						if (mList == null) {
							mList = new ArrayList<MsgEntity>();
						}
						mAdapter.setList(mList);
						showNodata();
					}
				}
				break;

			case FAIL_LIST:
				showNodata();
				break;
			}
		};
	};

}
