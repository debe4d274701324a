/*
 * Shows the signed-in user's avatar, nick and ID, and opens UpdatePersonZL to edit them.
 * setUserData reads the user from the Application object and runs when the view is created, on
 * every resume and after an edit returns.
 */
package com.hs8090.wdl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs8090.wdl.R;
import com.hs8090.wdl.UpdatePersonZL;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;

public class MeFragment extends Fragment implements View.OnClickListener {
	private View view;
	private LinearLayout layout;
	private ImageView icon;
	private TextView nick;
	private TextView id;
	private User user;
	private Globle globle;

	@Override
	public void onResume() {
		super.onResume();
		setUserData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.me, container, false);
		layout = (LinearLayout) view.findViewById(R.id.updatezl);
		icon = (ImageView) view.findViewById(R.id.icon);
		nick = (TextView) view.findViewById(R.id.nick);
		id = (TextView) view.findViewById(R.id.id);
		layout.setOnClickListener(this);
		globle = (Globle) getActivity().getApplication();
		setUserData();
		return view;
	}

	public void setUserData() {
		user = globle.getCurrentUser();
		// A null user, or one whose id is "0", leaves the views as the layout defines them. The
		// avatar path comes from globle.spu, not from the User object.
		if (user != null && !user.getId().equals("0")) {

			Globle.imageLoader.displayImage(
					"http://203.0.113.10/m/" + globle.spu.getHead_img(), icon,
					Globle.options, null);
			nick.setText(user.getNick());
			id.setText("ID:  " + user.getId());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2, used by onClick's launch, together with result code 2 reloads the
		// views. Every other result is ignored.
		switch (requestCode) {
		case 2:
			if (resultCode == 2) {
				setUserData();
				return;
			} else {
				return;
			}
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(getActivity(), UpdatePersonZL.class),
				2);
	}

}
