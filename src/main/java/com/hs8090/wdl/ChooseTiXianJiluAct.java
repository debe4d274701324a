/*
 * Lists past withdrawal records in a pull-to-refresh list and lets the user pick one. reqList runs
 * RunReq on a new thread, and handler ends the refresh and, on success, rebuilds mList from
 * data.array for the adapter. Tapping a row broadcasts that entity under KEY_INTENT_TIXIAN and
 * closes the screen.
 */
package com.hs8090.wdl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.adapter.MyAdapter;
import com.hs8090.wdl.entity.ChooseTiXianEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择历史提现记录
 */
public class ChooseTiXianJiluAct extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener
{
	public static final String KEY_INTENT_TIXIAN = "KEY_INTENT_TIXIAN";
	private PullToRefreshListView mListView;
	private JuLuAdapter mAdapter;
	private List<ChooseTiXianEntity> mList;
	/**
	 * Codes handed to RunReq; handler switches on them, and FAIL_LIST only ends the refresh.
	 */
	private static final int SUCCESS_LIST = 1074;
	private static final int FAIL_LIST = 1075;
	@Override
	public void result(int flag, String result)
	{
	}

	@Override
	public void confRsult(Message msg)
	{
	}

	@Override
	public void backClick(View v)
	{
		super.onBackPressed();
	}

	public void menuClick(View v)
	{
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		reqList();
	}

	/**
	 * Pull-up does nothing; reqList sends only uid, with no page value.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
	}

	private void initView()
	{
		mList = new ArrayList<ChooseTiXianEntity>();
		mAdapter = new JuLuAdapter(baseAct, mList);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		reqList();
	}

	private void reqList()
	{
		if (isNetworkAvailable(baseAct))
		{
			JSONObject j = new JSONObject();

			try
			{
				// A failed put is ignored and the request still goes out.
				j.put("uid", user.getId());
			}
			catch (Exception e)
			{
			}
			// The request runs off the main thread, and its result comes back through handler.
			new Thread(new RunReq(j, "http://203.0.113.10/m/money_apply_used.php", handler, baseAct, SUCCESS_LIST, FAIL_LIST)).start();
		}
		else
		{
			toastShort("您的网络不给力噢...", true);
		}
	}

	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (mListView != null)
			{
				// This runs for every message, so the refresh indicator stops on success and on
				// failure alike.
				mListView.onRefreshComplete();
			}

			switch (msg.what)
			{
			case SUCCESS_LIST:
				JSONObject data = (JSONObject) msg.obj;

				if (data != null)
				{
					JSONArray arr = data.optJSONArray("array");
					int arrLen = arr.length();

					// An empty array still falls through, so the list becomes empty and the old
					// rows disappear.
					if (arrLen == 0)
					{
						toastShort("暂无银行卡信息", true);
					}

					// The field is replaced rather than cleared, so onItemClick reads the same
					// list the adapter shows.
					mList = new ArrayList<ChooseTiXianEntity>();

					for (int i = 0; i < arrLen; i++)
					{
						mList.add(new ChooseTiXianEntity(arr.optJSONObject(i)));
					}

					mAdapter.setList(mList);
				}

				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// init() runs before initView(), which reads the inherited baseAct.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_ti_xian_jilu);
		init();
		initView();
	}

	private class JuLuAdapter extends MyAdapter<ChooseTiXianEntity>
	{

		public JuLuAdapter(Context context, List<ChooseTiXianEntity> list)
		{
			super(context, list);
		}

		@Override
		public int getContentView()
		{
			return R.layout.item_choose_ti_xian_jilu;
		}

		@Override
		public void onInitView(View view, int position)
		{
			ChooseTiXianEntity e = getList().get(position);

			TextView tvName = get(view, R.id.tvName);
			TextView tvCode = get(view, R.id.tvCode);
			// Joining with "" turns each value into text; a null shows as the word null.
			tvName.setText("" + e.getUname());
			tvCode.setText("" + e.getUcode());
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 列表带下拉头部，位置需减一
		Intent intent = new Intent("com.hs8090.wdl.action_TI_XIAN_CHOOSE_USER");
		// Example: the first data row arrives as position 1 and maps to mList.get(0).
		intent.putExtra(KEY_INTENT_TIXIAN, mList.get(position - 1));
		// putExtra takes the entity because it is Serializable or Parcelable; after the broadcast,
		// finish() closes this screen.
		sendBroadcast(intent);
		finish();
	}

}
