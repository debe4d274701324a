/*
 * An activity that shows the mygongyin layout and can fetch a list of contacts for the signed-in
 * user. onCreate keeps the activity as the context, runs the base init and then initView. startReq
 * checks connectivity first. When online, it sends the user id as JSON through RunReq on a
 * background thread, passing the handler and the two result codes. When offline, it shows a short
 * toast. GYSListAdapter draws each GYSContactEntity as a child_item row with a head image and a
 * nickname.
 */
package com.hs8090.wdl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hs8090.entity.GYSContactEntity;
import com.hs8090.utils.utils.MyAdapter;
import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.Utils;

import java.util.List;

import org.json.JSONObject;

public class MyGongyinActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Assigned in onCreate; startReq and the adapter's image options read it, so they need
	 * onCreate to have run.
	 */
	private Context context;
	private static final int SUCCESS_LIST = 291;
	private static final int FAIL_LIST = 293;
	/**
	 * Built as a field while the activity is constructed, so it is bound to the main thread's
	 * looper; startReq passes it to RunReq.
	 */
	final Handler handler = new Handler() {
	};

	@Override
	public void result(int requestWhat, String json) {

	}

	@Override
	public void confRsult(Message json) {

	}

	public void backClick(View view) {
		super.onBackPressed();
	};

	private void initView() {

	}

	private void startReq() {
		if (isNetworkAvailable(context)) {
			JSONObject jp = new JSONObject();
			try {
				// If reading the user or building the JSON throws, the exception is swallowed and
				// the request still goes out without a uid.
				jp.put("uid", spu.getUser().getId());
			} catch (Exception e) {
			}
			// The request runs on a new thread so network I/O stays off the main thread.
			new Thread(new RunReq(jp, "http://203.0.113.10/m/friend_gys_list.php", handler, context,
					SUCCESS_LIST, FAIL_LIST)).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		setContentView(R.layout.mygongyin);
		context = this;
		this.init();
		initView();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * 上拉更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	class GYSListAdapter extends MyAdapter<GYSContactEntity> {

		public GYSListAdapter(Context context, List<GYSContactEntity> list) {
			super(context, list);
		}

		@Override
		public int getContentView() {
			return R.layout.child_item;
		}

		@Override
		public void onInitView(View view, int position) {
			GYSContactEntity e = getList().get(position);
			ImageView img = get(view, R.id.id_child_img);
			ImageView item = get(view, R.id.item);
			// The second image in every row is hidden, so only the head image and the name show.
			item.setVisibility(View.GONE);
			TextView txt = get(view, R.id.id_child_txt);
			Globle.imageLoader.displayImage("http://203.0.113.10/m/" + e.getHead_img(),
					img, Utils.Opitions(40, context), null);
			// Prefixing "" turns a null nickname into the text "null" instead of throwing.
			txt.setText("" + e.getNickName());

		}

	}
}
