/*
 * Shows suppliers in an expandable list with two groups, one for address-book suppliers and one
 * for direct-channel suppliers, and fills each group from its own network request. Setup styles
 * the list, creates the two group entries, attaches ExpandInfoAdapter and sends both requests on
 * new threads. Replies come back through handler, which replaces that group's children and asks
 * the adapter to redraw. Tapping a child opens PersonHostActivity for that contact.
 * gysListEntities is state shared by the adapter, the click listener and handler.
 */
package com.hs8090.wdl.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.entity.GYSContactEntity;
import com.hs8090.entity.GYSListEntity;
import com.hs8090.utils.utils.RunReq;
import com.hs8090.utils.utils.ToastUtils;
import com.hs8090.wdl.PersonHostActivity;
import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.Globle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义ExpandeableList
 */
public class MyGongYingExLV extends ExpandableListView implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	
	/**
	 * Indexes into gysListEntities; they match the order the two groups are added in init, so that
	 * order must not change.
	 */
	private static final int CHILD_FRI = 0;
	private static final int CHILD_ZHI = 1;
	ExpandInfoAdapter adapter;
	// 每一项的内容
	String[] str_group_items_ = { "第一组", "第二组", "第三组", "第四组", "第五组" };
	// 每一项的子项的内容
	String[][] str_child_items_ = { { "这是第一条", "这是第二条" },
			{ "这是第一条", "这是第二条", "这是第三条" }, { "这是第一条" }, { "这是第一条", "这是第二条" },
			{ "这是第一条", "这是第二条", "这是第三条", "这是第四条" } };

	private Context context_;
	private SharePreferenceUtil sharePreferenceUtil;
	public MyGongYingExLV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private static final int GYS_FRIEND = 200;
	private static final int GYS_ZHITONGCHE = 201;
	private List<GYSListEntity> gysListEntities;
	ProgressBar mProgressBar;
	public void setProgress(final ProgressBar progressBar){
		this.mProgressBar = progressBar;
	}
	public MyGongYingExLV(Context context) {
		this(context, null);
	}

	public MyGongYingExLV(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private void init(Context context) {
		this.context_ = context;
		/* 去掉自带的箭头图标 */
		setGroupIndicator(null);
		/* 隐藏滚动条 */
		setVerticalScrollBarEnabled(false);
		/* 设定OnChildClickListener事件监听器 */
		setOnChildClickListener(this);
		/* 设定OnGroupClickListener事件监听器 */
		setOnGroupClickListener(this);
		// Builds a filter for the refresh action, but no receiver is registered with it here.
		IntentFilter fil=new IntentFilter("com.hs8090.wdl.action_refresh");
		//初始化显示的数据
		gysListEntities = new ArrayList<GYSListEntity>();
		// Group order fixes the group positions the adapter shows and the indexes handleMessage
		// writes to.
		gysListEntities.add(new GYSListEntity("0", "我的供应商(通讯录)"));
		gysListEntities.add(new GYSListEntity("1", "供应商(直通车)"));
		setCacheColorHint(Color.TRANSPARENT);
		setDividerHeight(0);
		setChildrenDrawnWithCacheEnabled(false);
		setGroupIndicator(null);
		// Supplies the user id sent with the address-book supplier request.
		sharePreferenceUtil=new SharePreferenceUtil(context_, "wdl");
        ColorDrawable drawable_tranparent_ = new ColorDrawable(Color.TRANSPARENT);
        setSelector(drawable_tranparent_);
		// The adapter must be attached before the requests go out, because handleMessage calls
		// adapter.notifyDataSetChanged.
		adapter = new ExpandInfoAdapter();
		setAdapter(adapter);
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// Both requests run at once on separate threads, so either reply may be handled first;
		// each one touches only its own group.
		request(GYS_FRIEND);
		request(GYS_ZHITONGCHE);
	}


	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The tapped contact's account is passed both as the intent data URI and as the toacc
		// extra; acc+"" turns a null account into the text "null".
		Intent personIntent = new Intent(getContext(), PersonHostActivity.class);
        String acc = gysListEntities.get(groupPosition).getList().get(childPosition).getAcc();
        String head_img=gysListEntities.get(groupPosition).getList().get(childPosition).getHead_img();
        String nick=gysListEntities.get(groupPosition).getList().get(childPosition).getNickName();
        Uri userNameUri = Uri.parse(acc+"");
        personIntent.setData(userNameUri);
        personIntent.putExtra("toacc", acc);
        personIntent.putExtra("FRIENDID", "");
        personIntent.putExtra("head_img", head_img);
        personIntent.putExtra("user", nick);
        personIntent.putExtra("USERID", "");
        personIntent.putExtra("tag_uid", gysListEntities.get(groupPosition).getList().get(childPosition).getTag_uid());
        getContext().startActivity(personIntent);
		// Returning false means the click is not reported as handled.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves the default expand and collapse behaviour on group taps.
		return false;
	}

	

	public class ExpandInfoAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return gysListEntities.get(groupPosition).getList().get(childPosition);
		}

 
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions, which fits hasStableIds returning false.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			try{
				// A group with no child list falls into the catch and counts as 0 children, so it
				// draws as empty rather than failing.
				size = gysListEntities.get(groupPosition).getList().size();
			}catch(Exception e){
				e.printStackTrace();
			}
			return size;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context_).inflate(
						R.layout.child_item, null);
			}
			GYSContactEntity e = gysListEntities.get(groupPosition).getList().get(childPosition);
			ImageView id_child_img = (ImageView) convertView
					.findViewById(R.id.id_child_img);
			ImageView item_child_img=(ImageView) convertView.findViewById(R.id.item);
			// This view is reused for every child and always hidden, so a recycled view never
			// shows it.
			item_child_img.setVisibility(View.GONE);
			TextView txt_child = (TextView) convertView
					.findViewById(R.id.id_child_txt);
			// The avatar URL is the server's fixed path joined with the contact's head_img value.
			Globle.imageLoader.displayImage("http://203.0.113.1/m/" + e.getHead_img(), id_child_img,
					Utils.Opitions(40, context_), null);
			txt_child.setText(e.getNickName() + "");
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return gysListEntities.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return gysListEntities.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context_).inflate(
						R.layout.group_item, null);
			}
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.id_group_img);
			TextView tvNum = (TextView)convertView.findViewById(R.id.tvNum);
			TextView txt_group = (TextView) convertView
					.findViewById(R.id.id_group_txt);
			try{
				// The count label shows getChildrenCount, so a group whose list is missing shows
				// 0.
				tvNum.setText(""+getChildrenCount(groupPosition));
			// b5_icon marks an expanded group and b6_icon a collapsed one; recycled views get the
			// icon reset on each call.
			if (isExpanded) {
				iv.setImageResource(R.drawable.b5_icon);
			} else {
				iv.setImageResource(R.drawable.b6_icon);
			}
			txt_group.setText(gysListEntities.get(groupPosition).getName());
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		LinearLayout mGroupLayout;
		 
	}
		 /**
		  * Receives the replies, with msg.what set to the request code given to RunReq and msg.obj
		  * carrying the JSON reply. Any reply hides the progress bar, even if the other request is
		  * still running.
		  */
		 final Handler handler = new Handler() {
		    	@Override
		    		public void handleMessage(Message msg) {
		    		if(mProgressBar != null){
		    			mProgressBar.setVisibility(View.GONE);
		    		}
	    		JSONArray arr;
	    			    		switch (msg.what) {
	    	    		case GYS_FRIEND:
	    	    			//我的供应商(通讯录)
	    	    			List<GYSContactEntity> list_Friend = gysListEntities.get(CHILD_FRI).getList();
	    	    			JSONObject friend_Json = (JSONObject) msg.obj;
	    	    			if(friend_Json != null){
	    	    				arr = friend_Json.optJSONArray("array");
	    	    				if(arr != null){
	    	    					int size = arr.length();
	    	    					// The old children are cleared only when the new array has
	    	    					// entries. For example, with 3 contacts shown, a reply with an
	    	    					// empty array adds nothing and the same 3 stay.
	    	    					if(size > 0){
		    	    					list_Friend.clear();
	    	    					}
		    	    				for(int i = 0; i < size; i++){
		    	    					list_Friend.add(new GYSContactEntity(arr.optJSONObject(i)));
		    	    				}
		    	    				// The list object read at the start of this case is filled in
		    	    				// place and then set back on the same group.
		    	    				gysListEntities.get(CHILD_FRI).setList(list_Friend);
		    	    				adapter.notifyDataSetChanged();
		    	    				}
		    	    			}
	    	    			break;
	    	    		case GYS_ZHITONGCHE:
	    	    			//供应商(直通车)
	    	    			List<GYSContactEntity> list_Zhi = gysListEntities.get(CHILD_ZHI).getList();
	    	    			JSONObject zhi_Json = (JSONObject) msg.obj;
	    	    			if(zhi_Json != null){
	    	    				arr = zhi_Json.optJSONArray("array");
	    	    				if(arr != null){
	    	    					int size = arr.length();
	    	    					// Same rule as the address-book case: an empty array keeps the
	    	    					// children already shown.
	    	    					if(size > 0){
	    	    						list_Zhi.clear();
	    	    					}
		    	    				for(int i = 0; i < size; i++){
		    	    					list_Zhi.add(new GYSContactEntity(arr.optJSONObject(i)));
		    	    				}
		    	    				gysListEntities.get(CHILD_ZHI).setList(list_Zhi);
		    	    				adapter.notifyDataSetChanged();
	    	    				}
	    	    			}
	    	    			break;
			}
	    		
    		}
    	};
    	/**
    	 * Takes GYS_FRIEND or GYS_ZHITONGCHE; any other code does nothing when the network is up.
    	 */
    	public void request(final int requestId){
			if(Utils.isNetworkAvailable(context_))
		    {
				if(requestId == GYS_FRIEND){
					//我的供应商（通讯录）
					JSONObject jp=new JSONObject();
					try {
						// If reading the user id throws, the request is still sent with an empty
						// JSON body.
						jp.put("uid", sharePreferenceUtil.getUser().getId());
					} catch (Exception e) {}
					String url = "http://203.0.113.1/m/friend_gys_list.php";
				    new Thread(new RunReq(jp,url,handler,context_,GYS_FRIEND,0)).start();
				}else if(requestId == GYS_ZHITONGCHE){
					//供应商（直通车）
					JSONObject jp=new JSONObject();
					String url = "http://203.0.113.1/m/gys_ztc_list.php";
				    new Thread(new RunReq(jp,url,handler,context_,GYS_ZHITONGCHE,0)).start();
				}
		    }
		    else
		    {
		    	// With no network, nothing is sent, a toast is shown and the progress bar is
		    	// hidden.
		    	ToastUtils.getInstance(context_).show("您的网络不给力噢...");
		    	if(mProgressBar != null){
		    		mProgressBar.setVisibility(View.GONE);
		    	}
		    }
		}
       
}
