/*
 * Fetches the current user's friend groups from a server and shows them as an expandable list of
 * groups, each holding its friends. The constructor runs init, which registers a broadcast
 * receiver, sets up the adapter and calls request; request posts the user id on a new background
 * thread, and the HTTP callback passes the raw response to handler. handler parses the response
 * into groupObjs, stores each friend through SqlTool, notifies the adapter and broadcasts the
 * refresh-finish action. The inner adapter reads groupObjs directly, so that list is the state
 * shared by loading and display. Tapping a friend opens PersonHostActivity, and a row's second
 * icon opens MyDelDialog.
 */
package com.hs8090.wdl.util;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs8090.wdl.PersonHostActivity;
import com.hs8090.wdl.R;
import com.hs8090.wdl.dialog.MyDelDialog;
import com.hs8090.wdl.entity.FriendsObj;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.GroupObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可扩展的列表
 *
 */
public class MyExplandableListView extends ExpandableListView implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Created in init before the first request, yet handler still checks it for null before
     * notifying.
     */
    ExpandInfoAdapter adapter;

    private Context context_;

    /**
     * While true, onMeasure discards the height constraint the parent passes in; nothing in this
     * class changes it.
     */
    private boolean isOverrideHeight = true;

    private SharePreferenceUtil preferences;

    private SqlTool tool;
    /**
     * Listens for both the refresh and refresh-finish actions but reloads only on refresh, so the
     * finish broadcasts this view sends itself are received and ignored rather than starting
     * another load.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.hs8090.wdl.action_refresh")) {
                request(FRIEND_LIST);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // its page is closed: the contacts page inflates a new list when it opens again
        context_.unregisterReceiver(receiver);
    }

    String[] str_group_items_ = {"第一组", "第二组", "第三组", "第四组", "第五组"};

    String[][] str_child_items_ = {{"这是第一条", "这是第二条"}, {"这是第一条", "这是第二条", "这是第三条"}, {"这是第一条"},
            {"这是第一条", "这是第二条"}, {"这是第一条", "这是第二条", "这是第三条", "这是第四条"}};


    public MyExplandableListView(Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MyExplandableListView(Context context, android.util.AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyExplandableListView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so all rows are laid out
        if (isOverrideHeight) {
            // MeasureSpec keeps the mode in the top two bits of the int, so the size must fit in
            // the remaining 30; shifting MAX_VALUE right by 2 gives the largest size that fits,
            // and AT_MOST lets the list report its full content height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * groupObjs is created before the adapter and the first request, because the adapter's counts
     * and the handler both read it; the null initializer on the field runs before this constructor
     * code and does not undo it.
     */
    private void init(Context context) {
        context_ = context;

        setGroupIndicator(null);

        setVerticalScrollBarEnabled(false);
        setOnChildClickListener(this);
        setOnGroupClickListener(this);

        IntentFilter filter = new IntentFilter("com.hs8090.wdl.action_refresh");
        filter.addAction("com.hs8090.wdl.action_refresh_finish");
        // Registered on the context passed in; it stays registered until the view is detached from
        // its window.
        context.registerReceiver(receiver, filter);

        groupObjs = new ArrayList<GroupObj>();

        // A transparent cache hint and selector avoid a coloured background flashing behind rows
        // while scrolling or pressing.
        setCacheColorHint(Color.TRANSPARENT);
        setDividerHeight(0);

        setChildrenDrawnWithCacheEnabled(false);

        setGroupIndicator(null);

        preferences = new SharePreferenceUtil(context_, "wdl");

        tool = new SqlTool(context);

        ColorDrawable drawable_tranparent_ = new ColorDrawable(Color.TRANSPARENT);
        setSelector(drawable_tranparent_);

        adapter = new ExpandInfoAdapter();
        setAdapter(adapter);

        // Starts the first load as soon as the view is built, without waiting for a refresh
        // broadcast.
        request(FRIEND_LIST);

    }

    /**
     * Looks the friend up by group and child position in groupObjs, so the positions must still
     * match the list that was drawn.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // 跳转到个人主界面
        Intent personIntent = new Intent(getContext(), PersonHostActivity.class);
        
        String acc = groupObjs.get(groupPosition).getList().get(childPosition).getAcc();
        String head_img = groupObjs.get(groupPosition).getList().get(childPosition).getHead_img();
        String nick = groupObjs.get(groupPosition).getList().get(childPosition).getNickName();
        
        // Concatenating with an empty string turns a null account into the text "null" instead of
        // passing null to Uri.parse.
        Uri userNameUri = Uri.parse(acc + "");
        personIntent.setData(userNameUri);
        personIntent.putExtra("toacc", acc );
        personIntent.putExtra("FRIENDID", "");
        personIntent.putExtra("head_img", head_img);
        personIntent.putExtra("user", nick );
        personIntent.putExtra("USERID", "");
        personIntent.putExtra("tag_uid",  groupObjs.get(groupPosition).getList().get(childPosition).getTag_uid());
        getContext().startActivity(personIntent);


        // Returning false reports the click as unhandled even though the activity has already been
        // started.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves the default expand and collapse behaviour in place.
        return false;
    }

    public class ExpandInfoAdapter extends BaseExpandableListAdapter {


        LinearLayout mGroupLayout;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupObjs.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which is consistent with hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Any failure, such as a group position past the end or a group whose list is null,
            // yields 0 children instead of an exception.
            int size= 0;
            try {
                size =  groupObjs.get(groupPosition).getList().size();
            }catch (Exception e){
                e.printStackTrace();
            }
            return size;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Recycled row views are reused, so every field below must be set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context_).inflate(R.layout.child_item, null);
            }

            ImageView id_child_img = (ImageView) (convertView.findViewById(R.id.id_child_img));
            ImageView item = (ImageView) (convertView.findViewById(R.id.item));

            TextView txt_child = (TextView) convertView.findViewById(R.id.id_child_txt);

            // If anything in here throws, the row keeps whatever text, image and listener a
            // recycled view already had.
            try {
                txt_child.setText(groupObjs.get(groupPosition).getList().get(childPosition).getNickName());
                // The image address is the server's fixed path with the friend's head_img
                // appended.
                Globle.imageLoader.displayImage(
                        "http://203.0.113.10/m/" + groupObjs.get(groupPosition).getList().get(childPosition).getHead_img(),
                        id_child_img, Utils.Opitions(40, context_), null);

                Log.e("TAG", groupObjs.get(groupPosition).getList().get(childPosition).getTag_uid() + " ss");

                // A new listener is set on every bind so a recycled row never keeps the previous
                // friend's delete action; the friend is looked up again at click time.
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // tag_uid must parse as an int here, and this runs outside the surrounding
                        // try block.
                        MyDelDialog delDialog = new MyDelDialog(context_, R.style.dialog, preferences.getUser().getId(),
                                Integer.parseInt(groupObjs.get(groupPosition).getList().get(childPosition).getTag_uid()));
                        delDialog.setCanceledOnTouchOutside(false);
                        delDialog.show();

                    }

                });
            } catch (Exception e) {

                Log.e("TAG", "groupPosition = " + groupPosition);
                e.printStackTrace();
            }


            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupObjs.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupObjs.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context_).inflate(R.layout.group_item, null);
            }

            ImageView iv = (ImageView) (convertView.findViewById(R.id.id_group_img));
            TextView tvNum = (TextView) (convertView.findViewById(R.id.tvNum));

            TextView txt_group = (TextView) convertView.findViewById(R.id.id_group_txt);

            try {
                // Shows the number of friends in the group, which is 0 when the group's list is
                // missing.
                tvNum.setText(getChildrenCount(groupPosition) + "");
                // The b5 icon marks an expanded group and the b6 icon a collapsed one.
                if (isExpanded) {
                    iv.setImageResource(R.drawable.b5_icon);
                } else {
                    iv.setImageResource(R.drawable.b6_icon);
                }

                txt_group.setText(groupObjs.get(groupPosition).getName());
            } catch (Exception e) {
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
    }

    /**
     * Rebuilt by handler on each successful load and read by the adapter on every layout pass.
     */
    List<GroupObj> groupObjs = null;

    /**
     * Serves both as the request id passed to request and as the Message.what checked in handler.
     */
    private static final int FRIEND_LIST = 200;

    /**
     * Without a network it broadcasts refresh-finish straight away so anything waiting for the
     * load is released; a requestId other than FRIEND_LIST starts a thread that does nothing and
     * sends no finish broadcast.
     */
    public void request(final int requestId) {

        if (!Utils.isNetworkAvailable(context_)) {
            context_.sendBroadcast(new Intent("com.hs8090.wdl.action_refresh_finish"));
            return;
        }
        // Each call starts its own thread, so several overlapping calls can each deliver a result
        // to handler.
        Thread th = new Thread(new Runnable() {

            String url = null;

            JSONObject obj = null;

            Map params = null;

            @Override
            public void run() {
                switch (requestId) {
                    case FRIEND_LIST:
                        url = "http://203.0.113.10/m/friend_list.php";
                        obj = new JSONObject();
                        params = new HashMap();
                        try {
                            // If reading the stored user fails, the error is printed and the
                            // request is still sent without a uid.
                            obj.put("uid", preferences.getUser().getId());
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        // The JSON, e.g. {"uid":"12"}, travels as the single form parameter "pms".
                        params.put("pms", obj.toString());
                        try {
                            // The result is handed to handler as a message instead of touching
                            // groupObjs or the adapter from this background thread.
                            HttpConnectionUtil.httpConnect(url, params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

                                @Override
                                public void execute(String result) {
                                    Message message = handler.obtainMessage();
                                    message.obj = result;
                                    message.what = FRIEND_LIST;
                                    handler.sendMessage(message);
                                    Log.e("TAG", result);

                                }
                            }, new HttpLoadingCallback() {

                                @Override
                                public void loading(int progress) {

                                }
                            });
                        } catch (ClientProtocolException e) {

                            e.printStackTrace();
                            // No message reaches handler on a failed request, so the finish
                            // broadcast is sent here instead.
                            context_.sendBroadcast(new Intent("com.hs8090.wdl.action_refresh_finish"));
                        } catch (IOException e) {

                            e.printStackTrace();
                            context_.sendBroadcast(new Intent("com.hs8090.wdl.action_refresh_finish"));
                        }

                        break;
                }
            }
        });
        th.start();
    }

    /**
     * Created without a Looper, so it delivers messages on the thread that constructed the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONArray array;
            if (msg.what == FRIEND_LIST) {
                String str = msg.obj.toString();
                try {
                    // Expected shape:
                    // {"data":{"res":1,"array":[{"id":..,"name":..,"friends":[{"tag_uid":..,"acc":..,"nickName":..,"head_img":..}]}]}}.
                    JSONObject object = new JSONObject(str);
                    JSONObject data = object.getJSONObject("data");
                    int res = data.getInt("res");
                    // Only res equal to 1 replaces the list; any other value leaves the previously
                    // loaded groups on screen.
                    if (res == 1) {
                        // The adapter is notified right after clearing so it never indexes groups
                        // that were removed.
                        groupObjs.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        array = data.getJSONArray("array");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            GroupObj group = new GroupObj();
                            group.setId(obj.getString("id"));
                            group.setName(obj.getString("name"));
                            JSONArray friendArray = obj.getJSONArray("friends");
                            List<FriendsObj> list = new ArrayList<FriendsObj>();
                            for (int j = 0; j < friendArray.length(); j++) {
                                JSONObject fObject = friendArray.getJSONObject(j);
                                FriendsObj friendsObj = new FriendsObj();
                                // A missing key makes getString throw, which ends parsing at the
                                // catch below; groups added before that point stay in the list.
                                friendsObj.setTag_uid(fObject.getString("tag_uid"));
                                friendsObj.setAcc(fObject.getString("acc"));
                                friendsObj.setNickName(fObject.getString("nickName"));
                                friendsObj.setHead_img(fObject.getString("head_img"));
                                list.add(friendsObj);

                                ContentValues values = new ContentValues();
                                values.put("tag_uid", fObject.optString("tag_uid"));
                                values.put("acc", fObject.optString("acc"));
                                values.put("nickName", fObject.optString("nickName"));
                                values.put("head_img", fObject.optString("head_img"));
                                // The search column joins nickname, account and tag_uid with
                                // spaces, e.g. "nick acc01 42".
                                values.put("seach", fObject.optString("nickName") + " " + fObject.optString("acc") + " " + fObject.optString("tag_uid"));
                                // The owner id comes from Globle's current user, while the request
                                // used the id held in preferences.
                                values.put("uid", Globle.getInstance().getCurrentUser().getId());
                                // A row is added for every friend on every successful load.
                                tool.add(values);


                            }
                            group.setList(list);
                            groupObjs.add(group);
                            // Notifying after each group makes the list grow group by group while
                            // parsing continues.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Sent after every friend-list message, whether parsing succeeded, failed or res
                // was not 1.
                Intent refresFinish = new Intent("com.hs8090.wdl.action_refresh_finish");

                context_.sendBroadcast(refresFinish);
            }


        }
    };
}
