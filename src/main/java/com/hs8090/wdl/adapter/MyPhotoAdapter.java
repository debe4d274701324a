/*
 * Shows a grid of photo thumbnails that starts with one fixed icon cell, so the cell count is one
 * more than the number of photos. Every cell is a square a third of the screen width wide, and its
 * click overlay is hidden.
 */
package com.hs8090.wdl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.MyImageObj;
import com.hs8090.wdl.util.Utils;

import java.util.List;

public class MyPhotoAdapter extends BaseAdapter {

    private List<MyImageObj> list;
    private Context context;
    private int layout;

    public MyPhotoAdapter(Context context, int layout, List<MyImageObj> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;

    }

    @Override
    public int getCount() {
        // One extra cell holds the icon, so an empty list still yields a count of 1.
        return list.size() + 1;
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
    public View getView(int position, View contentview, ViewGroup parent) {
        if (contentview == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentview = inflater.inflate(layout, null);
        }
        ImageView iv = (ImageView) contentview.findViewById(R.id.iv_image);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // Width and height both use a third of the screen width, so cells are square; a 1080 px
        // screen gives 360×360. The existing params are cast to RelativeLayout.LayoutParams, so
        // the image view's parent in the layout must be a RelativeLayout.
        params.width = Utils.getScreen_getWidth(context) / 3;
        params.height = Utils.getScreen_getWidth(context) / 3;
        iv.setLayoutParams(params);
        RelativeLayout rel = (RelativeLayout) contentview
                .findViewById(R.id.rel_click);
        rel.setVisibility(View.GONE);
        // the first cell is a fixed icon, photos start at position 1
        if (position == 0) {
            iv.setImageResource(R.drawable.g3_icon);
        } else {
            // The index shifts by one because position 0 is the icon, so position 1 shows list
            // item 0.
            MyImageObj obj = list.get(position - 1);
            Globle.imageLoader.displayImage("http://203.0.113.1/m/" + obj.getImgs_s(), iv,
                    Globle.options, null);
        }

        return contentview;
    }
}
