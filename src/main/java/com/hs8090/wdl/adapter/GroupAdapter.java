/*
 * Lists GroupObj groups by name and lets the user delete or rename them. Tapping a row's image
 * deletes the group on the server, but only when it has no members and its is_only is "0". The
 * request runs on a background thread, and the reply comes back through a main-thread Handler,
 * which removes the row and broadcasts a refresh on success. Rows whose is_only is not "1" open a
 * GroupNameDialog for renaming when tapped.
 */
package com.hs8090.wdl.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.wdl.R;
import com.hs8090.wdl.dialog.GroupNameDialog;
import com.hs8090.wdl.entity.GroupObj;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdapter extends BaseAdapter{
	private Context context;
	private int Layout;
	private List<GroupObj> list;
	/**
	 * This request code ties request, the network callback and the handler together for a deletion
	 * reply.
	 */
	private static final int GROUP_DEL=200;
	public GroupAdapter(Context context,int Layout,List<GroupObj> list){
		this.context=context;
		this.Layout=Layout;
		this.list=list;	
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		if(contentView==null){
			LayoutInflater inflater = LayoutInflater.from(context);
			contentView = inflater.inflate(Layout, null);
		}
		final GroupObj e=list.get(position);
		TextView tv=(TextView) contentView.findViewById(R.id.id_group_txt);
		ImageView iv=(ImageView) contentView.findViewById(R.id.id_group_img);
		tv.setText(e.getName());
		iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only an empty group whose is_only flag is "0" may be deleted. Anything else
				// shows the failure toast without contacting the server.
				if(e.getList().size()==0&&e.getIs_only().equals("0")){
					request(GROUP_DEL, position,e.getId());
				}else{
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		if(!e.getIs_only().equals("1")){
			contentView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The group is read from list at click time, so the dialog gets the id and
					// name that are current then, along with the flag true.
					GroupNameDialog dialog=new GroupNameDialog(context, R.style.dialog,list.get(position).getId(),true,list.get(position).getName());
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			});
		}else{
			// The listener must be cleared because rows are recycled. Without this, a row that
			// once held a renameable group would keep its old click handler.
			contentView.setOnClickListener(null);
		}
		return contentView;
	}

	
	/**
	 * Sends the deletion for gid off the main thread. The position travels with the reply so the
	 * handler knows which row to drop. Without a network connection nothing is sent and no message
	 * is shown.
	 */
	public void request(final int requestId,final int position,final String gid){
		if(Utils.isNetworkAvailable(context)){
			new Thread(new Runnable(){
				String url=null;;
				JSONObject obj=null;
				Map params=null;
				@Override
				public void run() {
					switch(requestId){
					case GROUP_DEL:
						url="http://203.0.113.1/m/group_del.php";
						obj=new JSONObject();
						params=new HashMap();
						try {
							obj.put("gid", gid);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The server receives the JSON {"gid": ...} as the single form field
						// "pms".
						params.put("pms", obj.toString());
						try {
							HttpConnectionUtil.httpConnect(url,params,HttpConnectionUtil.HttpMethod.POST,new HttpConnectionCallback() {
								@Override
								public void execute(String response) {
									// The callback runs on the worker thread, so the response is
									// handed to the handler, which processes it on the thread that
									// created it.
									Message message=handler.obtainMessage();
				        		    message.obj=response;
				        		    message.what=GROUP_DEL;
				        		    message.arg1=position;
				        		    handler.sendMessage(message);
				        		    Log.e("TAG",response);
								}
							}, new HttpLoadingCallback() {
								@Override
								public void loading(int progress) {
								}
							});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							// no answer: the handler shows 删除失败
							handler.obtainMessage(GROUP_DEL, "").sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(GROUP_DEL, "").sendToTarget();
						}
						break;
					}
				}
				
			}).start();
		}
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==GROUP_DEL){
				String str=msg.obj.toString();
				try {
					// Only data.res equal to 1 counts as success, and any other number is ignored
					// without a toast. An unparsable body lands in the catch and shows the failure
					// toast. That includes the empty string sent after a network exception.
					int result=new JSONObject(str).getJSONObject("data").getInt("res");	
					if(result==1){
						Toast.makeText(context, "删除成功 ", Toast.LENGTH_SHORT).show();
						// The list may have changed while the request ran, so the row is removed
						// only if the position is still in range. For example, position 3 in a
						// list of 3 is skipped.
						if(list.size()>msg.arg1){
							list.remove(msg.arg1);
							notifyDataSetChanged();
						}
						// The refresh broadcast is sent after every successful delete, even when
						// no row was removed here.
						Intent intent=new Intent("com.hs8090.wdl.action_refresh");
						context.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
