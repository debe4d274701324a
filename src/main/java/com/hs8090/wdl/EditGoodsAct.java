/*
 * Loads an existing product, lets the user change its name, price, stock, remark, photos,
 * three-level category and per-model rows, then submits the edited record. initView starts two
 * background requests in no fixed order, one for the product detail and one for the category menu.
 * Both results reach the main thread through one Handler, and each branch reselects the first
 * spinner by type_id1, so the saved category is picked whichever reply lands second. Submitting
 * validates the form, then either uploads the chosen images first (result() then sends the edit)
 * or sends the edit at once. State shared across these steps lives in fields: type_id1..3,
 * paramsPath, goodDetail and the map of model rows keyed by tagFlag.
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

import com.hs8090.entity.GoodDetailEntity;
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

/**
 * @desc   编辑产品信息	
 */

public class EditGoodsAct extends BaseMyAct implements AdapterView.OnItemSelectedListener {
	private static final String TAG = "EditGoodsAct";
	Context context;
	private View parentView;
	private NoScrollGridView gvPhoto;
	private GridPhotoAdapter mPhotoAdapter;
	/**
	 * Message codes given to RunReq as its success and failure "what" values and dispatched in
	 * handler; FAIL_DETAIL, and the 0 used by the menu request, have no branch there, so those
	 * messages only hide the loading indicator.
	 */
	private static final int SUCCESS_MENU = 322, SUCCESS_SUB = 289, FAIL_SUB = 290;
	private static final int SUCCESS_DETAIL = 353, FAIL_DETAIL = 354;
	private LinearLayout layAddType;
	private List<TypeMenuEntity> mSpiList;
	private ProgressDialog uploadProgress;
	/**
	 * Stays null until the detail reply arrives; addTypeView checks it before prefilling a row.
	 */
	GoodDetailEntity goodDetail = null;
	private List<String> imgPathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = EditGoodsAct.this;
		parentView = LayoutInflater.from(context).inflate(R.layout.act_publish_goods, null);
		setContentView(parentView);
		init();
		initAction();// 设置页面控件功能--监听操作等
		initView();// 初始化页面UI控件
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void result(int flag, String result) {
		System.out.println(flag + " | 图片上传响应result == " + result);
		switch (flag) {
		case 0:
			JSONObject data = null;
			try {
				data = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				result(1, result);// 应答不是JSON: 按上传失败处理
				return;
			}
			// A missing or empty "str" leaves paramsPath as the image list loaded with the product
			// detail.
			if (data.optString("str") != null && !data.optString("str").equals("")) {
				paramsPath = data.optString("str");
			}

			new Thread(new RunReq(getPublishJP(), "http://203.0.113.10/m/goods_edit.php", handler, context, SUCCESS_SUB,
					FAIL_SUB)).start();
			break;
		default:
			hideLoading();
			if (uploadProgress != null) uploadProgress.dismiss();
			toastShort("图片上传失败", true);
			break;
		}
	}

	TextView tvSp1, tvSp2, tvSp3;
	private EditText etName, etPrice, etRemark, etKuCun;
	/**
	 * Image URL string sent as "urls"; it starts from the detail's imgs and is replaced by the
	 * upload reply.
	 */
	private String paramsPath = "";

	private void initAction() {
		TextView abTvRight = (TextView) findViewById(R.id.abTvRight);
		TextView abTvCenter = (TextView) findViewById(R.id.abTvCenter);
		abTvCenter.setText("编辑商品");
		abTvRight.setText("完成");
		Button abBtnRight = (Button) findViewById(R.id.abBtnRight);
		// Checks run in order: name, price, stock, category, model rows. Each failing check shows
		// a toast and returns before any network call.
		abBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString();
				if (TextUtils.isEmpty(name)) {
					toastShort("请填写产品名称", true);
					return;
				}
				String price = etPrice.getText().toString();
				if (TextUtils.isEmpty(price)) {
					toastShort("请填写产品价格", true);
					return;
				}
				
				String strKuCun=etKuCun.getText().toString().trim();
				if(TextUtils.isEmpty(strKuCun)){
					toastShort("请输入库存", true);
					return;
				}else{
					
					// Stock such as "0" or "-3" is rejected. Text like "2.5" throws, and that
					// exception is only printed, so validation goes on.
					try{
						int intKucun=Integer.parseInt(strKuCun);
						if (intKucun<= 0) {
							toastShort("库存需大于零", true);
							return;
						}
						
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
				
				String typeId = type_id1;
				if (TextUtils.isEmpty(typeId)) {
					toastShort("请选择类别", true);
					return;
				} else {
					// gettypeStr returns "@" only when some model row has a blank field.
					if(gettypeStr().equals("@")){
						toastShort("添加的型号信息不完整",true);
						return;
					}
					loading();
					// The listener is set before the upload starts, so onProgressShow creates the
					// dialog that the change and max callbacks then update.
					uplodClient.setOnProgressListener(new HSUplodClient.OnProgressListener() {
						@Override
						public void onProgressShow() {
							uploadProgress = initUploadProgress();
						}

						@Override
						public void onProgressChange(long progress) {
							uploadProgress.setProgress((int) progress);
						}

						@Override
						public void onProgressMax(long max) {
							uploadProgress.setMax((int) max);
						}
					});
					imgPathList = getImagePath();
					// With images, the edit is sent later from result(); with none, it is sent now
					// with the existing paramsPath.
					if (imgPathList != null && imgPathList.size() > 0) {
						uplodClient.uploadBigFileList(imgPathList, "http://203.0.113.10//mob/upload_js_xl.php");
					} else {
						new Thread(new RunReq(getPublishJP(), "http://203.0.113.10/m/goods_edit.php", handler, context,
								SUCCESS_SUB, FAIL_SUB)).start();
					}

					Log.w(TAG, "str= " + gettypeStr());
				}
			}
		});
	}

	private void initView() {
		TextView tvTips = (TextView) findViewById(R.id.tvTips);
		tvTips.setVisibility(View.VISIBLE);

		mSpiList = new ArrayList<TypeMenuEntity>();
		gvPhoto = (NoScrollGridView) findViewById(R.id.gvPhoto);
		mPhotoAdapter = new GridPhotoAdapter(context);
		gvPhoto.setAdapter(mPhotoAdapter);
		// While the grid has at most nine cells, tapping the last cell opens the image chooser.
		// Every other tap opens the gallery at that position, passed as a string.
		gvPhoto.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {// 选择图片
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPhotoAdapter.getCount() <= 9) {
					if (position + 1 == mPhotoAdapter.getCount()) {
						popImgChoose.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					} else {
						/* 删除照片页 */
						Intent goGallry = new Intent(context, GalleryActivity.class);
						goGallry.putExtra("position", "" + position);
						startActivity(goGallry);
					}
				} else {
					/* 删除照片页 */
					Intent goGallry = new Intent(context, GalleryActivity.class);
					goGallry.putExtra("position", "" + position);
					startActivity(goGallry);
				}
			}
		});

		layAddType = (LinearLayout) findViewById(R.id.layAddType);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tvSub = (TextView) findViewById(R.id.tvSub);
		etKuCun= (EditText) findViewById(R.id.etKuCun);
		sp1 = (Spinner) findViewById(R.id.sp1);
		sp2 = (Spinner) findViewById(R.id.sp2);
		sp3 = (Spinner) findViewById(R.id.sp3);
		sp1.setOnItemSelectedListener(this);
		sp2.setOnItemSelectedListener(this);
		sp3.setOnItemSelectedListener(this);
		tvSp1 = (TextView) findViewById(R.id.tvSp1);
		tvSp2 = (TextView) findViewById(R.id.tvSp2);
		tvSp3 = (TextView) findViewById(R.id.tvSp3);
		etName = (EditText) findViewById(R.id.etName);
		etPrice = (EditText) findViewById(R.id.etPrice);
		etRemark = (EditText) findViewById(R.id.etRemark);
		tvSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTypeView();
				// Posting the scroll lets it run after the new row has been added to the layout.
				handler.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});

		// 获取产品信息
		startReqDetail();
		/* 一级类别菜单列表 */
		startReqGetTypeMenu();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the grid when returning, for example from the gallery, where the shared photo
		// selection may have changed.
		mPhotoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 222 is the album result and 424 the camera result. A zero-length camera file is deleted
		// and its path cleared; otherwise the photo is added to Bimp.tempSelectBitmap and the grid
		// is redrawn.
		switch (requestCode) {
		case 222:// 相册
			imgPathList = getImagePath();
			break;
		case 424:
			File f = new File(mCurrentPhotoPath);
			if (f.exists()) {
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
		default:
			break;
		}
	}

	@Override
	public void backClick(View v) {
		finish();
	}

	/** 获取类别菜单 **/
	private void startReqGetTypeMenu() {
		if (BaseActivity.isNetworkAvailable(context)) {
			loading();
			new Thread(new RunReq(new JSONObject(), "http://203.0.113.10/m/mob_menu.php", handler, context, SUCCESS_MENU, 0))
					.start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	private Spinner sp1, sp2, sp3;
	private TextView tvSub;
	
    /**
     * Built during construction on the main thread, so every reply is handled there, and each one
     * first hides the loading indicator.
     */
    final Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            hideLoading();
            switch(msg.what){
                case SUCCESS_MENU://商品系列类别
                	JSONObject data = (JSONObject)msg.obj;;
                	if(data!=null){
                		// Each array element becomes one TypeMenuEntity; the lower category levels
                		// come from its getNext lists.
                		JSONArray arr = data.optJSONArray("array");
                		if(arr != null){
                    		int arrLen = arr.length();
                    		for(int i=0;i<arrLen;i++){
                    			mSpiList.add(new TypeMenuEntity(arr.optJSONObject(i)));
                    		}
                    		setSpinnerData();
                    		int s=mSpiList.size();
                    		// Selects the saved top category. If the detail has not arrived yet,
                    		// type_id1 is "" and nothing matches.
                    		for(int i=0;i<s;i++){
                    			String id_=mSpiList.get(i).getId();
                    			if(id_.equals(type_id1)){
                        			sp1.setSelection(i);
                    			}
                    		}
                		}
                	}
                	break;
                	case SUCCESS_DETAIL://获取产品信息
                		JSONObject dataDetail = (JSONObject)msg.obj;;
                    	if(dataDetail!=null){
                    		// The product fields are nested under "array" in the reply.
                    		dataDetail = dataDetail.optJSONObject("array");
                    		goodDetail =new GoodDetailEntity(dataDetail);
                    		etName.setText(goodDetail.getName()+"");
                    		etPrice.setText(goodDetail.getPrice()+"");
                    		etRemark.setText(goodDetail.getRemark()+"");
                    		paramsPath=goodDetail.getImgs();
                    		type_id1=goodDetail.getType_id1();
                    		type_id2=goodDetail.getType_id2();
                    		type_id3=goodDetail.getType_id3();
                    		
                    		tvSp1.setText(goodDetail.getType_name1());
                    		tvSp2.setText(goodDetail.getType_name2());
                    		tvSp3.setText(goodDetail.getType_name3());
                    		etKuCun.setText(goodDetail.getStock()+"");
                    		
                    		// Repeats the menu branch's selection for the case where the menu
                    		// arrived first; with an empty menu the loop does nothing.
                    		int s=mSpiList.size();
                    		for(int i=0;i<s;i++){
                    			String id_=mSpiList.get(i).getId();
                    			if(id_.equals(type_id1)){
                        			sp1.setSelection(i);
                    			}
                    		}
                    		// One row per saved model; each addTypeView call reads the list entry
                    		// whose index equals the current tagFlag.
                    		for(int j=0;j<getTypeNum();j++){
                    			addTypeView();
                    		}
                    	}
                    	break;
                	case SUCCESS_SUB://编辑产品
                		toastShort("编辑成功", true);
                		finish();
                		break;
                	case FAIL_SUB:
                		if (uploadProgress != null) uploadProgress.dismiss();
                		toastShort("编辑失败,请稍后再试", true);
                		break;
            }
        };
    };
    
    /**
     * Key for the next model row; it only grows, so keys of deleted rows are never reused.
     */
    int tagFlag=0;
    private String xl = "0";
    /**
     * Ids chosen at the three category levels; "" means no choice at that level.
     */
    private String type_id1="",type_id2="",type_id3="";
	/** 换列表后保留当前(或编辑前)的类别选中项, 列表中没有则选第一项 */
	private int indexOfId(List<TypeMenuEntity> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				return i;
			}
		}
		return 0;
	}

	private ScrollView scrollView;

	/**
	 * Spinner adapter that shows each entity's name in item_spinner.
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
			tvName.setText(e.getName()+"");
		}
	}
	private void setSpinnerData() {
		sp1.setAdapter(new SpDataAdapter(context, mSpiList));
	}

	/**
	 * Request body for the edit. The uid, shop and gid values come from the base class, dprice is
	 * fixed at 0 and code is empty. A put that throws is ignored, and whatever was already added
	 * is still returned.
	 */
	private JSONObject getPublishJP() {
		JSONObject j = new JSONObject();
		try {
			j.put("uid", jsResult_uid);
			j.put("shop_id", jsResult_shop_id);
			j.put("urls", paramsPath);
			j.put("name", etName.getText().toString().trim());
			j.put("remark", etRemark.getText().toString().trim());
			j.put("price", etPrice.getText().toString().trim());
			j.put("dprice", 0);
			j.put("stock", etKuCun.getText().toString().trim());
			j.put("type_str", gettypeStr());
			
			j.put("type_id1", type_id1);
			j.put("type_id2", type_id2);
			j.put("type_id3", type_id3);
			
			j.put("type_name1", tvSp1.getText().toString());
			j.put("type_name2", tvSp2.getText().toString());
			j.put("type_name3", tvSp3.getText().toString());
			
			j.put("gid", jsResult_gid);
			j.put("code", "");
		} catch (Exception e) {
		}
		return j;
	}
		
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Picking a top category stores its name and id and refills the second spinner from its
		// children. The previous type_id2 is kept selected when it is still listed there.
		if (parent == sp1) {
			tvSp1.setText("" + mSpiList.get(position).getName());
			type_id1=mSpiList.get(position).getId();
			//系列二
			List<TypeMenuEntity> mSp2List = mSpiList.get(position).getNext();
			if (mSp2List != null) {
				sp2.setAdapter(new SpDataAdapter(context, mSp2List));
				sp2.setSelection(indexOfId(mSp2List, type_id2));
			} else {
				sp2.setAdapter(new SpDataAdapter(context, new ArrayList<TypeMenuEntity>()));
				sp3.setAdapter(new SpDataAdapter(context, new ArrayList<TypeMenuEntity>()));
				type_id2 = type_id3 = "";
				tvSp2.setText("");
				tvSp3.setText("");
			}
			Log.w(TAG, "sp2.getAdapter().getCount() = " + sp2.getAdapter().getCount());
		} else if (parent == sp2) {
			
			// The second-level item is found through the first spinner's current position.
			tvSp2.setText(""+ mSpiList.get(sp1.getSelectedItemPosition()).getNext().get(position)
					.getName());
			type_id2=mSpiList.get(sp1.getSelectedItemPosition()).getNext().get(position)
					.getId();
			
			//系列三
			List<TypeMenuEntity> mSp3List = mSpiList
					.get(sp1.getSelectedItemPosition()).getNext().get(position)
					.getNext();
			if (mSp3List != null) {
				sp3.setAdapter(new SpDataAdapter(context, mSp3List));
				sp3.setSelection(indexOfId(mSp3List, type_id3));
			} else {
				sp3.setAdapter(new SpDataAdapter(context,new ArrayList<TypeMenuEntity>()));
				type_id3 = "";
				tvSp3.setText("");
			}
		} else if (parent == sp3) {
			// The third-level item is found through the positions of both upper spinners.
			type_id3=mSpiList
					.get(sp1.getSelectedItemPosition()).getNext().get(sp2.getSelectedItemPosition()).getNext().get(position).getId();
			tvSp3.setText(""+ mSpiList
					.get(sp1.getSelectedItemPosition()).getNext().get(sp2.getSelectedItemPosition()).getNext().get(position).getName());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		return;
	}

	/**
	 * Live model rows keyed by tag. HashMap iteration order is not screen order, so gettypeStr may
	 * join rows in a different order.
	 */
	private Map<Integer,View> mapView=new HashMap<Integer, View>();
	
	private void addTypeView(){
		final View childView = LayoutInflater.from(context).inflate(R.layout.lay_add_type_item, null);
		layAddType.addView(childView);
		
		//为了查找删除当前点击的childView ，将childView设置一个Tag , 标记为flag
		childView.setTag(tagFlag);
		mapView.put(tagFlag, childView);
		ImageView imgDel=(ImageView) childView.findViewById(R.id.imgJian);
		
		final EditText etTypeNo=(EditText) childView.findViewById(R.id.etTypeNo);
		final EditText etTypePrice=(EditText) childView.findViewById(R.id.etTypePrice);
		final EditText etTypeStork=(EditText) childView.findViewById(R.id.etTypeStork);
		
		imgDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, " flag == "+tagFlag);
				// The row is removed from both the map and the layout; a repeat click finds no key
				// and does nothing.
				if(mapView.containsKey(childView.getTag())){
					Log.e(TAG, " childView.getTag() == "+childView.getTag());
					layAddType.removeView(mapView.remove(childView.getTag()));
				}
			}
		});
		
		// 产品信息可能尚未加载
		if(goodDetail != null && goodDetail.getG_p_list() != null && !goodDetail.getG_p_list().equals("")){
			try {
				etTypeNo.setText(getTypeItem(tagFlag)[0]);
				etTypePrice.setText(getTypeItem(tagFlag)[1]);
				etTypeStork.setText(getTypeItem(tagFlag)[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Incremented after the prefill so the entry index read above equals this row's tag.
		tagFlag++;
	}
	
	
	//获取型号
	private String gettypeStr(){
		// Joins rows as "no@price@stock" separated by commas. Example: rows (A1, 10, 5) and (B2,
		// 12, 3) give "A1@10@5,B2@12@3"; with no rows the result is "". The final length check
		// removes the trailing comma.
		String str="";
		Log.w(TAG, " tag size = "+tagFlag);
		Iterator<Map.Entry<Integer,View>> iter = mapView.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<Integer,View> entry = iter.next(); 
			Integer key = entry.getKey(); 
			View val = entry.getValue(); 
			EditText etTypeNo=(EditText) val.findViewById(R.id.etTypeNo);
			EditText etTypePrice=(EditText) val.findViewById(R.id.etTypePrice);

			EditText etTypeStork=(EditText) val.findViewById(R.id.etTypeStork);
			
			
			// Any blank field returns the "@" marker at once. Only the stock field is trimmed
			// before this check.
			if(TextUtils.isEmpty(etTypeNo.getText().toString()) || TextUtils.isEmpty(etTypePrice.getText().toString()) || 
					TextUtils.isEmpty(etTypeStork.getText().toString().trim())){
				str= "@";
				return  str;
			}
			str+=etTypeNo.getText().toString()+"@"+etTypePrice.getText().toString()+"@"+etTypeStork.getText().toString()+",";
		}
		if(str.length() > 1){
			str=str.substring(0,str.length()-1);
		}
		return str;
	}
	
	
	/**
	 * optString gives "" for a missing key. An index past the list end makes j null, and the
	 * exception thrown then is caught in addTypeView.
	 */
	private String[] getTypeItem(int index){
		JSONObject j = goodDetail.getG_p_list().optJSONObject(index);
		String[] fields = {j.optString("name"),
				 j.optString("price"),
				 j.optString("stock")};
		return fields;
	}
	/**
	 * Number of saved model entries; it decides how many rows the detail reply creates.
	 */
	private int getTypeNum(){
		if(goodDetail.getG_p_list() != null && !goodDetail.getG_p_list().equals("")){
			return goodDetail.getG_p_list().length();
		}else{
			return 0;
		}
	}
	
	/**
	 *  获取产品信息找编辑产品 
	 */
	private void startReqDetail() {
		if (BaseActivity.isNetworkAvailable(context)) {
			loading();
			new Thread(new RunReq(getDetailJP(), "http://203.0.113.10/m/goods_detail.php", handler, context, SUCCESS_DETAIL, FAIL_DETAIL)).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}
	/**
	 * Detail request body: uid is sent as 0, and gid names the product to load.
	 */
	private JSONObject getDetailJP() {
		JSONObject j = new JSONObject();
		try {
			j.put("uid", 0);
			j.put("gid", jsResult_gid);
		} catch (Exception e) {
		}
		return j;
	}
}
