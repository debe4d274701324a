/*
 * Lets the user pick contacts from an expandable list and opens one chat addressed to all of them.
 * The picked accounts live in the shared set globle.spu, which is cleared when the screen is
 * created and again when it is destroyed, so picks do not outlast the screen. The list reports
 * each change in the count, which relabels the send button and the title. The select-all handler
 * toggles every item and expands or collapses all groups to match.
 */
package com.hs8090.wdl;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.Interface.OnQunFaCheckItemListener;
import com.hs8090.wdl.chat.ChatActivity;
import com.hs8090.wdl.util.MyQunExplandableListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 群发
 */

public class QunFaActivity extends BaseActivity {
	private MyQunExplandableListView listView;

	private Button btnSender;
	/**
	 * Starts false, so the first select-all tap checks every item.
	 */
	private boolean isClickAllCheck ;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qunfa);

		init();
		initLayout();
		globle.spu.setList(new HashSet<String>());

	}

	@Override
	public void confRsult(Message msg) {}

	private void initLayout() {
		btnSender = (Button) findViewById(R.id.btn_sender);
		titleTextView = (TextView) findViewById(R.id.txt_title);
		listView = (MyQunExplandableListView) findViewById(R.id.id_expandablelist);
		listView.setOnQunFaCheckItemListener(new OnQunFaCheckItemListener() {

			@Override
			public void onCheckItem(int checkNum) {

				btnSender.setText("现在去群发(" + checkNum + ")");
				titleTextView.setText("群发(" + checkNum + ")");
				// 此处为一些实时处理，如已经选择了多少个联系人之类的
			}
		});
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	public void All(View v) {

	}

	/**
	 * 全选/取消全选
	 */
	public void kx_detail_plclick(View v) {

		// Unchecking collapses every expanded group, and checking expands every group; both
		// branches then show the count the list reports.
		int listCount = listView.getExpandableListAdapter().getGroupCount();
		if (isClickAllCheck == true) {
			isClickAllCheck = false;
			listView.setAllChecked(isClickAllCheck);
			for (int i = 0; i < listCount; i++) {
				if (listView.isGroupExpanded(i) == true) {
					listView.collapseGroup(i);
				}
			}
			btnSender.setText("现在去群发(" + listView.getCheckListSize() + ")");
			titleTextView.setText("群发(" + listView.getCheckListSize() + ")");
		} else {
			isClickAllCheck = true;
			listView.setAllChecked(isClickAllCheck);
			for (int i = 0; i < listCount; i++) {
				if (listView.isGroupExpanded(i) == false) {
					listView.expandGroup(i);
				}
			}
			btnSender.setText("现在去群发(" + listView.getCheckListSize() + ")");

			titleTextView.setText("群发(" + listView.getCheckListSize() + ")");
		}
	}

	/**
	 * 群发去聊天界面
	 */
	public void goQunFa(View v) {
		// The chat gets two comma-joined lists in the same order: display names looked up by
		// tool.QueryName, and account ids.
		Set<String> accs = globle.spu.getList();
		if (accs.size() != 0) {
			Iterator<String> it = accs.iterator();
			StringBuilder builderUnameArray = new StringBuilder();
			StringBuilder builderNickArray = new StringBuilder();
			while (it.hasNext()) {
				String toJid = it.next();
				builderNickArray.append(tool.QueryName(toJid)).append(",");
				builderUnameArray.append(toJid).append(",");

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				ContentValues values = new ContentValues();
				values.put("toJid", builderNickArray.toString());
				values.put("time", df.format(new Date()));
				values.put("uid", user.getId());

			}
			Intent chatIntent = new Intent(this, ChatActivity.class);
			chatIntent.putExtra("userId", "");
			chatIntent.putExtra("head_img", "");
			// Each append ends with a comma, so the last character is cut; the set is not empty
			// here, so there is always one to cut. Ids a and b give "a,b," and then "a,b".
			chatIntent.putExtra("nick_list", builderNickArray.toString().substring(0, builderNickArray.toString().length() - 1));
			chatIntent.putExtra("uname_list",builderUnameArray.toString().substring(0, builderUnameArray.toString().length() - 1));
			// The group size is passed as a string.
			chatIntent.putExtra("sum", accs.size() + "");// 用于聊天界面，群人数的显示
			startActivity(chatIntent); // 传送到聊天界面
		} else {
			toast("没选中任何人", Toast.LENGTH_SHORT, true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Set<String> list = new HashSet<String>();
		globle.spu.setList(list);
	}

}
