/*
 * Binds a list of ChatEntity conversations to list rows. Each row shows a nickname, the last
 * message, an unread badge, the time elapsed since the last message and a rounded avatar. getView
 * reuses a recycled row when one is given, otherwise it inflates the layout passed to the
 * constructor, and then fills the row from the entity at that position. Tapping a row hides its
 * unread badge and opens ChatActivity, passing the contact's account, uid, avatar and nickname as
 * extras.
 */
package com.hs8090.wdl.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.entity.ChatEntity;
import com.hs8090.wdl.R;
import com.hs8090.wdl.chat.ChatActivity;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.Stringutil;
import com.hs8090.wdl.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ContastAdapter extends BaseAdapter {
	private Context context;
	private int Layout;
	private List<ChatEntity> list;
	DisplayImageOptions options;

	public ContastAdapter(Context context, int Layout, List<ChatEntity> list) {
		super();
		this.context = context;
		this.Layout = Layout;
		this.list = list;
		// The default head image serves as both the loading placeholder and the failure image.
		// Images are cached in memory and on disk, and the corner radius is 50 dip converted to
		// pixels for this context's screen density.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_follow_default_head_2x)
				.showImageForEmptyUri(0)
				.showImageOnFail(R.drawable.ic_follow_default_head_2x)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(context, 50)))
				.build();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			convertView = vi.inflate(Layout, null);
		}
		ImageView con_iv = (ImageView)convertView.findViewById(R.id.con_iv);
		TextView fromjid_tv = (TextView) convertView
				.findViewById(R.id.fromjid_tv);

		TextView lastSay_tv = (TextView) convertView
				.findViewById(R.id.lastSay_tv);
		TextView con_time = (TextView) convertView.findViewById(R.id.con_time);

		final ChatEntity entity = list.get(position);
		fromjid_tv.setText(entity.getNick());

		String lasSay = entity.getLastSay();
		// Any last message containing "chat_upload" is shown as the media placeholder text instead
		// of its raw content. An empty last message becomes the no-messages text. getLastSay must
		// return non-null, because contains is called on it directly.
		if (lasSay.contains("chat_upload")) {
			lastSay_tv.setText("[媒体消息]");
		} else {
			if (lasSay.equals("")) {
				lasSay = "没有消息";
			}
			lastSay_tv.setText(lasSay);
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		final TextView news = (TextView) convertView
				.findViewById(R.id.new_message);
		// The unread count arrives as a string. Exactly "0" hides the badge, and any other value,
		// including an empty one, is shown as it is.
		if (entity.getNo_read_num().equals("0")) {
			news.setVisibility(View.GONE);
		} else {
			news.setVisibility(View.VISIBLE);
			news.setText(entity.getNo_read_num());
		}
		// The current time is formatted with the same pattern as above and passed to Stringutil
		// together with the entity's time. The "刚刚" (just now) result is shown alone, and every
		// other result gets the "前" (ago) suffix.
		String date = sDateFormat.format(new Date());
		String time = Stringutil.getElapsedTime(date, entity.getTime());
		if(time.equals("刚刚")){
			con_time.setText("刚刚");
		}else{
			con_time.setText(time+"前");
		}
		// An empty head image name shows the default avatar directly without loading anything.
		// Setting the resource also replaces any image a recycled row still carries. Otherwise the
		// name is appended to the server image path.
		if(entity.getHead_img().equals("")){
			con_iv.setImageResource(R.drawable.ic_follow_default_head_2x);
		}else{
			Globle.imageLoader.displayImage("http://203.0.113.1/m/" + entity.getHead_img(), con_iv, options, null);
		}
		con_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		Log.e("TAG", "http://203.0.113.1/m/" + entity.getHead_img());
		// The listener is set on every bind, so a recycled row opens the chat for the entity it
		// now shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent chatIntent = new Intent(context, ChatActivity.class);
				// The account goes in as the data URI and under two extra keys, and the uid goes
				// under two more. "FRIENDID" and "USERID" are sent empty.
				Uri userNameUri = Uri.parse(entity.getAcc() + "");
				chatIntent.setData(userNameUri);
				chatIntent.putExtra(ChatActivity.class.getName() + ".username",
						entity.getAcc());
				chatIntent.putExtra("userId", entity.getAcc());
				chatIntent.putExtra("user_id", entity.getUid());
				chatIntent.putExtra("user_ID", entity.getUid());
				chatIntent.putExtra("FRIENDID", "");
				chatIntent.putExtra("head_img", entity.getHead_img());
				chatIntent.putExtra("user", entity.getNick());
				chatIntent.putExtra("USERID", "");
				// Only the badge view is hidden before launching. The entity's unread count is
				// unchanged, so the badge returns on the next bind unless the list data is
				// refreshed.
				news.setVisibility(View.GONE);
				context.startActivity(chatIntent);
			}
		});

		return convertView;

	}
}
