/*
 * Collects a goods listing (name, price, stock, remark, up to three category levels, optional
 * model rows and photos), checks it, and publishes it in two network steps. Tapping the title-bar
 * button validates the form and uploads the selected images through uplodClient. The upload then
 * reports back through result, which stores the server's image value and starts the goods request
 * built by getPublishJP on a RunReq thread. RunReq answers through handler, which also fills the
 * first category spinner once the category menu requested at start arrives. The spinners, the
 * type_id fields and the model-row map are shared state that the submit path reads last.
 */
package com.hs8090.wdl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hs8090.entity.TypeMenuEntity;
import com.hs8090.utils.utils.Bimp;
import com.hs8090.utils.utils.ImageItem;
import com.hs8090.utils.utils.MyAdapter;
import com.hs8090.utils.utils.NoScrollGridView;
import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.adapter.GridPhotoAdapter;
import com.hs8090.wdl.util.HSUplodClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishGoodsAct extends BaseMyAct implements android.widget.AdapterView.OnItemSelectedListener {

	Context context;
	private View parentView;
	/**
	 * Paths of the photos to upload, reloaded from getImagePath before each submit and after a
	 * gallery result.
	 */
	private List<String> imgPathList = new ArrayList<String>();
	private EditText etName;
	private EditText etPrice;
	private EditText etKuCun;
	private EditText etRemark;
	/**
	 * Value read from the "str" field of the image-upload response and sent as "urls" with the
	 * goods request, so it must be set before that request is built.
	 */
	private String paramsPath = "";
	private ProgressDialog uploadProgress;
	/**
	 * Message codes RunReq uses to report the goods request result to handler; SUCCESS_MENU does
	 * the same for the category request.
	 */
	private static final int SUCCESS_SUB = 289;
	private static final int FAIL_SUB = 290;
	private static final String TAG = "PublishGoodsAct";
	private Spinner sp1, sp2, sp3;
	private List<TypeMenuEntity> mSpiList;
	private static final int SUCCESS_MENU = 322;
	private NoScrollGridView gvPhoto;
	private GridPhotoAdapter mPhotoAdapter;
	/**
	 * Model rows keyed by their tag; a row stays here until its delete icon is tapped, and only
	 * rows in this map go into the type string.
	 */
	private Map<Integer, View> mapView = new HashMap<Integer, View>();
	private TextView tvSub;
	TextView tvSp1;
	TextView tvSp2;
	TextView tvSp3;
	private LinearLayout layAddType;
	private ScrollView scrollView;
	private String xl = "";
	/**
	 * Ids of the chosen category at each level, set in onItemSelected; an empty first id blocks
	 * submission, and an empty lower id means nothing is chosen at that level.
	 */
	private String type_id1 = "";
	private String type_id2 = "";
	private String type_id3 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		parentView = LayoutInflater.from(context).inflate(R.layout.act_publish_goods, null);
		setContentView(parentView);
		initAction();
		initView();
	}

	@Override
	public void confRsult(Message msg) {}

	@Override
	public void result(int flag, String result) {
		System.out.println(flag + " | 图片上传响应result == " + result);
		JSONObject data = null;
		if (flag == 0) {
			try {
				data = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				// A body that is not JSON re-enters with flag 1, so the failure path hides loading
				// and the progress dialog.
				result(1, result);// 应答不是JSON: 按上传失败处理
				return;
			}
			paramsPath = data.optString("str");
			new Thread(new RunReq(getPublishJP(), "http://203.0.113.1/m/add_goods.php", handler, context, SUCCESS_SUB, FAIL_SUB)).start();
		} else {
			hideLoading();
			if (uploadProgress != null) uploadProgress.dismiss();
			toastShort("图片上传失败", true);
		}
	}

	private void initAction() {
		TextView abTvRight = ((TextView) findViewById(R.id.abTvRight));
		((TextView) findViewById(R.id.abTvCenter)).setText("发布商品");
		abTvRight.setText("完成");
		Button abBtnRight = ((Button) findViewById(R.id.abBtnRight));// 标题栏右侧按钮
		abBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first one that fails: name, price,
				// stock, first-level category, photos, then model rows.
				String name = etName.getText().toString();
				if (TextUtils.isEmpty(name)) {
					toastShort("请填写产品名称", true);
				} else {
					String price = etPrice.getText().toString();
					if (TextUtils.isEmpty(price)) {
						toastShort("请填写产品价格", true);
					} else {
						String strKuCun = etKuCun.getText().toString().trim();
						if (TextUtils.isEmpty(strKuCun)) {
							toastShort("请输入库存", true);
						} else {
							try{
								 // Only a stock that parses as an int is range-checked; zero or a
								 // negative value stops submission here.
								 int intKucun =Integer.parseInt(strKuCun);
								 if(intKucun<=0){
									 toastShort("库存需大于零", true);
									 return;
								 }
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
							String typeId = type_id1;
							if(TextUtils.isEmpty(typeId)){
								toastShort("请选择类别", true);
							}else{
								// 开始提交发布商品
								imgPathList = getImagePath();
								if (imgPathList == null || imgPathList.size() == 0) {
									toastShort("请选择图片", true);
								} else {
									// gettypeStr yields "@" when any model row has an empty field;
									// with no rows it yields an empty string, which passes.
									if(gettypeStr().equals("@")){
										toastShort("添加的型号信息不完整", true);
									}else{
										loading();
										// The dialog is created in onProgressShow, so setMax and
										// setProgress rely on that callback coming first.
										uplodClient.setOnProgressListener(new HSUplodClient.OnProgressListener() {
											@Override
											public void onProgressShow() {
												uploadProgress = initUploadProgress();
											}
											@Override
											public void onProgressMax(long max) {
												uploadProgress.setMax((int) max);
											}
											@Override
											public void onProgressChange(long progress) {
												uploadProgress.setProgress((int) progress);
											}
										});
										uplodClient.uploadBigFileList(imgPathList, "http://203.0.113.1//mob/upload_js_xl.php");
										Log.w(TAG, "str= "+gettypeStr());
									}
								}
							}
						}
					}
				}
			}
		});
	}

	private void initView() {
		init();
		mSpiList = new ArrayList<TypeMenuEntity>();
		gvPhoto = (NoScrollGridView) findViewById(R.id.gvPhoto);
		mPhotoAdapter = new GridPhotoAdapter(context);
		gvPhoto.setAdapter(mPhotoAdapter);
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the last cell while the adapter holds 9 or fewer items opens the image
				// chooser; any other tap opens GalleryActivity at that position, passed as a
				// string. For example, with 4 items, position 3 opens the chooser and position 0
				// opens the gallery.
				if (mPhotoAdapter.getCount() > 9 || position + 1 != mPhotoAdapter.getCount()) {
					Intent goGallry = new Intent(context, GalleryActivity.class);
					goGallry.putExtra("position", position + "");
					startActivity(goGallry);
				} else {
					popImgChoose.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		layAddType = (LinearLayout) findViewById(R.id.layAddType);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		etKuCun=(EditText)findViewById(R.id.etKuCun);
		tvSub = (TextView) findViewById(R.id.tvSub);
		sp1 = (Spinner) findViewById(R.id.sp1);
		sp2 = (Spinner) findViewById(R.id.sp2);
		sp3 = (Spinner) findViewById(R.id.sp3);
		sp1.setOnItemSelectedListener(this);
		sp2.setOnItemSelectedListener(this);
		sp3.setOnItemSelectedListener(this);
		tvSp1 = (TextView) this.findViewById(R.id.tvSp1);
		tvSp2 = (TextView) this.findViewById(R.id.tvSp2);
		tvSp3 = (TextView) this.findViewById(R.id.tvSp3);
		etName = (EditText) findViewById(R.id.etName);
		etPrice = (EditText) findViewById(R.id.etPrice);
		etRemark = (EditText) findViewById(R.id.etRemark);
		tvSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTypeView();
				// The scroll is posted so it runs after the new row has been added and laid out;
				// scrolling at once would stop short of it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});
		startReqGetTypeMenu();
	}

	/**
	 * Created on the UI thread, so results that RunReq worker threads send are handled there.
	 * Every message first hides the loading indicator.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case SUCCESS_MENU:
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					JSONArray arr = data.optJSONArray("array");
					if (arr != null) {
						int arrLen = arr.length();
						for (int i = 0; i < arrLen; i++) {
							// Entries are appended to mSpiList, which all three spinner levels
							// index into; each entry holds its child level through getNext.
							mSpiList.add(new TypeMenuEntity(arr.optJSONObject(i)));
						}
						setSpinnerData();
					}
				}
				break;
			case SUCCESS_SUB:
				toastShort("发布成功", true);
				finish();
				break;
			case FAIL_SUB:
				if (uploadProgress != null) uploadProgress.dismiss();
				// Closes the progress dialog and stays on the form, so the listing can be
				// submitted again.
				toastShort("本月可发布商品数不足，提高等级每月可提高上限", true);
				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the photo grid when the activity comes back to the front.
		mPhotoAdapter.notifyDataSetChanged();
	}

	private void setSpinnerData() {
		sp1.setAdapter(new SpDataAdapter(context, mSpiList));
	}

	/**
	 * Spinner adapter that shows each category's name; used for all three levels, with an empty
	 * list to clear a level.
	 */
	class SpDataAdapter extends MyAdapter<TypeMenuEntity> {
		public SpDataAdapter(Context context, List<TypeMenuEntity> list) {
			super(context, list);
		}

		@Override
		public int getContentView() {
			return R.layout.item_spinner;
		}

		@Override
		public void onInitView(View view, int position) {
			TextView tvName = get(view, R.id.tvName);
			TypeMenuEntity e = getList().get(position);
			tvName.setText(e.getName() + "");
		}
	}

	/* 组装请求参数 */
	private JSONObject getPublishJP() {
		// dprice, xl, code and shop_id are sent as fixed values. Any exception leaves the keys
		// already put and returns the object anyway.
		JSONObject j = new JSONObject();
		try {
			j.put("uid", spu.getUser().getId());
			j.put("shop_id", "0");
			j.put("urls", paramsPath);
			j.put("name", etName.getText().toString().trim());
			j.put("remark", etRemark.getText().toString().trim());
			j.put("price", etPrice.getText().toString().trim());
			j.put("dprice", 0);
			j.put("stock", etKuCun.getText().toString().trim());
			// Model rows as "no@price@stock" joined by commas; the category names come from the
			// labels that onItemSelected fills.
			j.put("type_str", gettypeStr());
			j.put("type_id1",type_id1);
			j.put("type_id2", type_id2);
			j.put("type_id3", type_id3);
			j.put("type_name1",tvSp1.getText().toString());
			j.put("type_name2",tvSp2.getText().toString());
			j.put("type_name3",tvSp3.getText().toString());
			j.put("xl", "0");
			j.put("code", "");
		} catch (Exception e) {}
		return j;
	}

	// 增加照片时候的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Gallery return: only the path list is reloaded from the shared selection.
		case 222:// 相册回调
			imgPathList = getImagePath();
			break;
		case 424:// 相机回调
			File f = new File(mCurrentPhotoPath);
			if (f.exists()) {
				// An empty camera file is deleted and its path cleared. A non-empty file becomes
				// an ImageItem with a bitmap sized by setPic, is added to Bimp.tempSelectBitmap,
				// and the grid refreshes.
				if (f.length() == 0) {
					f.delete();
					mCurrentPhotoPath = "";
				} else {
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(mCurrentPhotoPath);
					takePhoto.setBitmap(setPic(gvPhoto));
					Bimp.tempSelectBitmap.add(takePhoto);
					mPhotoAdapter.notifyDataSetChanged();
				}
			}
			System.out.println(" publish AnLi PhotoPath =  " + mCurrentPhotoPath);
			break;
		}
	}

	private void startReqGetTypeMenu() {
		// Skipped when offline; otherwise posts an empty JSON body and reports SUCCESS_MENU to
		// handler, with 0 as the failure code.
		if (BaseActivity.isNetworkAvailable(context)) {
			loading();
			new Thread(new RunReq(new JSONObject(), "http://203.0.113.1/m/mob_menu.php", handler, context, SUCCESS_MENU, 0)).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	/**
	 * Choosing a level-1 category rebuilds sp2, and choosing a level-2 one rebuilds sp3; a category
	 * without children empties the levels below it, with their ids and names. The sp2 and sp3 branches index through the current sp1 and
	 * sp2 positions, so they depend on those adapters matching the selections.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == sp1) {
			tvSp1.setText(mSpiList.get(position).getName() + "");
			type_id1=mSpiList.get(position).getId();
			List<TypeMenuEntity> mSp2List = mSpiList.get(position).getNext();
			if (mSp2List != null) {
				sp2.setAdapter(new SpDataAdapter(context, mSp2List));
			} else {
				sp2.setAdapter(new SpDataAdapter(context, new ArrayList<TypeMenuEntity>()));
				sp3.setAdapter(new SpDataAdapter(context, new ArrayList<TypeMenuEntity>()));
				type_id2 = type_id3 = "";
				tvSp2.setText("");
				tvSp3.setText("");
			}
			Log.w(TAG, "sp2.getAdapter().getCount() = "+sp2.getAdapter().getCount());
		} else {
			if (parent == sp2) {
				// The level-2 list is reached through the current sp1 position: with sp1 at 2 and
				// position 1, this reads mSpiList.get(2).getNext().get(1).
				tvSp2.setText(mSpiList.get(sp1.getSelectedItemPosition()).getNext().get(position)
						.getName()
						+ "");
				type_id2=mSpiList.get(sp1.getSelectedItemPosition()).getNext().get(position)
						.getId();
				List<TypeMenuEntity> mSp3List = mSpiList.get(sp1.getSelectedItemPosition()).getNext().get(position)
						.getNext();
				if (mSp3List != null) {
					sp3.setAdapter(new SpDataAdapter(context, mSp3List));
				} else {
					sp3.setAdapter(new SpDataAdapter(context, new ArrayList<TypeMenuEntity>()));
					type_id3 = "";
					tvSp3.setText("");
				}
			} else {
				if (parent == sp3) {
					// Level 3 walks both upper positions, so sp1 and sp2 must still show the lists
					// their adapters were built from.
					type_id3=mSpiList
							.get(sp1.getSelectedItemPosition()).getNext().get(sp2.getSelectedItemPosition()).getNext().get(position)
							.getId();
					tvSp3.setText(mSpiList
							.get(sp1.getSelectedItemPosition()).getNext().get(sp2.getSelectedItemPosition()).getNext()
									.get(position).getName()
							+ "");
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Next tag for a model row; it only grows, so tags stay unique after rows are deleted.
	 */
	int tagFlag = 0;

	private void addTypeView() {
		final View childView = LayoutInflater.from(context).inflate(R.layout.lay_add_type_item, null);
		layAddType.addView(childView);
		// The tag is the map key that the delete listener looks up later.
		childView.setTag(tagFlag);
		mapView.put(tagFlag, childView);
		ImageView imgDel = (ImageView) childView.findViewById(R.id.imgJian);
		EditText etTypeNo = (EditText) childView.findViewById(R.id.etTypeNo);
		EditText etTypePrice = (EditText) childView.findViewById(R.id.etTypePrice);
		imgDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, " flag == " + tagFlag);
				// The key check keeps a second tap from removing a row that is already gone.
				if (mapView.containsKey(childView.getTag())) {
					Log.e(TAG, " childView.getTag() == " + childView.getTag());
					layAddType.removeView(mapView.remove(childView.getTag()));
				}
			}
		});
		tagFlag++;
	}

	/**
	 * Iterates the map in HashMap order, not in the order rows were added. Returns "@" at the
	 * first row with an empty number, price or stock; stock is trimmed, number and price are not.
	 */
	private String gettypeStr() {
		String str = "";
		Log.w(TAG, " tag size = "+tagFlag);

		Iterator<Map.Entry<Integer, View>> iter = mapView.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, View> entry = iter.next();
			Integer key = entry.getKey();
			View val = entry.getValue();
			EditText etTypeNo= (EditText) val.findViewById(R.id.etTypeNo);
			EditText etTypePrice = (EditText) val.findViewById(R.id.etTypePrice);
			EditText etTypeStork = (EditText) val.findViewById(R.id.etTypeStork);
		
			if(TextUtils.isEmpty(etTypeNo.getText().toString())||
					TextUtils.isEmpty(etTypePrice.getText().toString())||
					TextUtils.isEmpty(etTypeStork.getText().toString().trim())){
				str="@";
				return str;
			}else {
			str=str+etTypeNo.getText().toString()+"@"+etTypePrice.getText().toString()+"@"+etTypeStork.getText().toString().trim()+",";
			}
		}
		// Drops the trailing comma: rows (A,10,5) and (B,12,3) give "A@10@5,B@12@3,", then
		// "A@10@5,B@12@3". With no rows the string is empty and stays that way.
		if(str.length()>1){
			str=str.substring(0, str.length()-1);
		}
		return str;
	}

	@Override
	public void backClick(View v) {
		finish();
	}

}
