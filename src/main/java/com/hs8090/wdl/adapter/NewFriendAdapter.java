/*
 * Lists pending friend requests (FriAuthObj) with date, nickname and avatar, each with refuse and
 * agree buttons. Refuse posts a status-2 reply to the server on a background thread. The
 * main-thread handler then reads the result code, removes the row on success and shows a toast for
 * each code. Agree does not call the server here; it opens MoveGroupActivity with the requester's
 * id as an int and isgroup set to false.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.wdl.MoveGroupActivity;
import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.FriAuthObj;
import com.hs8090.wdl.entity.Globle;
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

public class NewFriendAdapter extends BaseAdapter {

	private Context context;
	private int Layout;
	private List<FriAuthObj> list;
	/**
	 * AGREE tags every server reply this adapter posts to its handler, whether the reply was an
	 * accept or a refuse.
	 */
	private static final int AGREE = 100;
	private static final int REFUSE = 101;

	public NewFriendAdapter(Context context, int LayoutView,
			List<FriAuthObj> list) {
		this.context = context;
		this.Layout = LayoutView;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup parent) {
		if (contentview == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			contentview = inflater.inflate(Layout, null);
		}
		final TextView time = (TextView) contentview.findViewById(R.id.time);
		ImageView icon = (ImageView) contentview.findViewById(R.id.icon);
		final TextView name = (TextView) contentview.findViewById(R.id.name);
		Button refuse = (Button) contentview.findViewById(R.id.refuse);
		Button agree = (Button) contentview.findViewById(R.id.agree);
		final FriAuthObj obj = list.get(position);
		time.setText(obj.getSdate());
		name.setText(obj.getNickName());
		// The avatar options come from Utils.Opitions with 50 and the context, and they are built
		// again on each bind.
		Globle.imageLoader.displayImage("http://203.0.113.1/m/" + obj.getHead_img(), icon,
				Utils.Opitions(50, context), null);
		refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A refusal is sent as status 2, along with this row's position and the request
				// id, so the reply can remove this row.
				request(position, obj.getId(), 2);
			}
		});
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, MoveGroupActivity.class);
				// The request id must be a decimal integer string, because Integer.parseInt throws
				// NumberFormatException otherwise.
				intent.putExtra("tag_uid", Integer.parseInt(obj.getId()));
				intent.putExtra("isgroup", false);
				context.startActivity(intent);
			}
		});
		return contentview;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AGREE:
				String str = msg.obj.toString();
				try {
					// The server sends data.res as a string, and it is parsed here into the int
					// result code.
					int result = Integer.parseInt(new JSONObject(str)
							.getJSONObject("data").getString("res"));
					// Codes 1 (friend added) and 2 (refusal done) both remove the row. The other
					// toasts are: -1 record missing, 0 add failed, -2 already friends, -3 refusal
					// failed, and any other code a generic request failure.
					if (result == 1) {
						
						// The size check skips the removal when the position went out of range
						// while the request ran.
						if(list.size()>msg.arg1){
							list.remove(msg.arg1);
							notifyDataSetChanged();
						}
						Toast.makeText(context, "添加好友成功", Toast.LENGTH_SHORT)
								.show();
					} else if (result == 2) {
						if(list.size()>msg.arg1){
							list.remove(msg.arg1);
							notifyDataSetChanged();
						}
						Toast.makeText(context, "拒绝加好友成功", Toast.LENGTH_SHORT)
								.show();
					} else if (result == -1) {
						Toast.makeText(context, "记录不存在", Toast.LENGTH_SHORT)
								.show();
					} else if (result == 0) {
						Toast.makeText(context, "添加好友失败", Toast.LENGTH_SHORT)
								.show();
					} else if (result == -2) {
						Toast.makeText(context, "已是好友", Toast.LENGTH_SHORT)
								.show();
					} else if (result == -3) {
						Toast.makeText(context, "拒绝加好友失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// After AGREE is handled, control falls through into default, which only breaks.
			default:
				break;
			}
		}
	};

	/**
	 * Posts a friend-auth reply for the request id with the given status, off the main thread.
	 * Nothing is sent when the network is unavailable. Network exceptions are only printed, so no
	 * message reaches the handler and no toast appears.
	 */
	public void request(final int position, final String id, final int status) {
        if (Utils.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                String url = null;
                JSONObject obj = null;
                Map params = null;

                @Override
                public void run() {
                    url = "http://203.0.113.1/m/friend_auth_hd.php";
                    obj = new JSONObject();
                    params = new HashMap();
                    try {
                        obj.put("id", id);
                        obj.put("status", status);
                        // The body carries id, status and a fixed gid of 8, wrapped in the single
                        // form field "pms".
                        obj.put("gid", 8);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    params.put("pms", obj.toString());
                    try {
                        HttpConnectionUtil.httpConnect(url, params,
                                HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
                                    @Override
                                    public void execute(String response) {
                                        // The reply goes through the handler, so parsing, list
                                        // changes and toasts happen on the thread that created the
                                        // handler, with the row position in arg1.
                                        Message message = handler.obtainMessage();
                                        message.obj = response;
                                        message.what = AGREE;
                                        message.arg1 = position;
                                        handler.sendMessage(message);
                                        Log.e("结果", "" + response);
                                    }
                                }, new HttpLoadingCallback() {
                                    @Override
                                    public void loading(int progress) {
                                    }
                                });
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }).start();
        }
    }

}
