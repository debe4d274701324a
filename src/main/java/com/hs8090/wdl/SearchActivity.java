/*
 * Searches the current user's friends by name: onClick reads the keyword, queries tool with it and
 * the current user's id, and shows the matches in listview through a new SearchAdapter.
 */
package com.hs8090.wdl;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hs8090.wdl.adapter.SearchAdapter;
import com.hs8090.wdl.entity.FriendsObj;
import com.hs8090.wdl.util.SqlTool;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
        private EditText search;
        private Button btnsub;
        private SearchAdapter adapter;
        private List<FriendsObj> list;
        private ListView listview;
        private ProgressBar progressBar1;
        /**
         * Built at the end of onCreate; clicks are delivered on the same thread only after
         * onCreate returns, so it exists before onClick uses it.
         */
        private SqlTool tool;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.search);
                btnsub = (Button) findViewById(R.id.btnsub);
                search = (EditText) findViewById(R.id.search);
                listview = (ListView) findViewById(R.id.contast_listview);
                init();
                btnsub.setOnClickListener(this);
                tool = new SqlTool(this);
        }

        //搜索好友
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btnsub:
                		String keyword = search.getText().toString().trim();
                		// The text was trimmed, so a keyword made only of spaces is rejected here
                		// too, and the list shown before stays unchanged.
                		if (TextUtils.isEmpty(keyword)) {
                			toast("请输入要搜索的名称" , Toast.LENGTH_LONG , true);
                			return;
                		}
                    list = tool.querySearchFriends(keyword , globle.getCurrentUser().getId());                   
                    // Each search sets a new adapter, which drops earlier results; an empty result
                    // still clears the list before the toast appears.
                    adapter = new SearchAdapter(SearchActivity.this, list, R.layout.child_item);
                    listview.setAdapter(adapter);
                    if (list.size()<=0) {
                    	toast("没有搜索到此好友" , Toast.LENGTH_LONG , true);
                    }
                    break;
                }
        }
        @Override
        public void result(int flag, String result) {
                
        }

        @Override
        public void confRsult(Message msg) {
                
        }

        @Override
        public void backClick(View v) {
                super.onBackPressed();
                
        }

}
