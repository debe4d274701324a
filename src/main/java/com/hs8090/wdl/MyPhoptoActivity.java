/*
 * Shows the user's photo album from the server in a grid, and lets them add pictures from the
 * camera or a picker or delete the ones they select. Every network call goes through request(),
 * which posts a JSON "pms" parameter on a new thread and passes the raw response to handler,
 * tagged Load, Add or Del. Adding takes two steps: uplodClient uploads the files, then result()
 * takes the returned "str" and sends it with request(Add). A successful Add or Del reloads the
 * album. images and itemTag are shared by the grid, the click handler and the delete request; grid
 * position 0 opens the add popup, so image i sits at position i+1.
 */
package com.hs8090.wdl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hs8090.utils.utils.Bimp;
import com.hs8090.utils.utils.PublicWay;
import com.hs8090.wdl.adapter.MyPhotoAdapter;
import com.hs8090.wdl.entity.MyImageObj;
import com.hs8090.wdl.util.AlbumStorageDirFactory;
import com.hs8090.wdl.util.FroyoAlbumDirFactory;
import com.hs8090.wdl.util.HSUplodClient;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的相册
 * 
 * 
 */
public class MyPhoptoActivity extends BaseActivity implements OnItemClickListener{
	/**
	 * 获取相册列表
	 */
	private static final int Load = 200;
	
	/**
	 * 添加图片
	 */
	private static final int Add = 201;
	
	
	/**
	 * 删除图片
	 */
	private static final int Del = 202;
	public static Bitmap bimap;
	/**
	 * Albums视图
	 */
	public GridView gridview;
	/**
	 * Wraps the same list object as images, so refilling images and calling notifyDataSetChanged
	 * is how the grid refreshes.
	 */
	private MyPhotoAdapter adapter;
	/**
	 * 按钮
	 */
	private Button menuClick;
	
	/**
	 * 进度条
	 */
	private ProgressBar bar;
	
	/**
	 * 图片数据
	 */
	private List<MyImageObj> images;
	/**
	 * 选中项
	 */
	private boolean[] itemTag;
	/**
	 * Created during field initialisation on the main thread, so parsing and adapter updates here
	 * run on the UI thread even though responses arrive on worker threads.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == Load) {
				// The list is cleared before parsing, so malformed JSON ends in an empty grid
				// through the catch branch.
				images.clear();
				String s = msg.obj.toString();
				try {
					JSONObject jo = new JSONObject(s);
					JSONObject data = jo.getJSONObject("data");
					int res = data.getInt("res");
					if (res == 1) {
						JSONArray obj = data.getJSONArray("obj");
						for (int i = 0; i < obj.length(); i++) {
							JSONObject jsonObject = obj.getJSONObject(i);
							// Gives one selection flag per returned image, all false, with
							// itemTag[i] matching images.get(i).
							itemTag = new boolean[obj.length()];
							MyImageObj image = new MyImageObj();
							image.setId(jsonObject.getString("id"));
							image.setImgs(jsonObject.getString("imgs"));
							image.setImgs_s(jsonObject.getString("imgs_s"));
							image.setTitle(jsonObject.getString("title"));
							images.add(image);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == Add) {
				// Hides the progress bar that onActivityResult showed, whatever the outcome.
				bar.setVisibility(View.GONE);
				String s = msg.obj.toString();
				try {
					JSONObject jo = new JSONObject(s);
					JSONObject data = jo.getJSONObject("data");
					int res = data.getInt("res");
					if (res == 1) {
						// On success the whole album is reloaded instead of being updated locally,
						// so the new images get their ids from the server.
						request(Load, "");
					}
				} catch (JSONException e) {
				}
			} else if (msg.what == Del) {
				String s = msg.obj.toString();
				try {
					JSONObject jo = new JSONObject(s);
					JSONObject data = jo.getJSONObject("data");
					int res = data.getInt("res");
					if (res == 1) {
						request(Load, "");
					}
				} catch (JSONException e) {
				}
			}
		};
	};
	
	/**
	 * Upload callback: expects JSON with a "str" field, which request(Add) splits on commas; if
	 * the output cannot be parsed, the progress bar is hidden and nothing is added.
	 */
	@Override
	public void result(int flag, String result) {
		Log.e("TAG", flag+result);
		try {
			JSONObject jo = new JSONObject(result);
			String str = jo.getString("str");
			request(Add, str);
		} catch (JSONException e) {
			bar.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
	
	@Override
	public void confRsult(Message msg) {
		
	}
	
	
	@Override
	public void backClick(View v) {
		super .onBackPressed();
	}
	
	/**
	 * The button text is the mode flag that onItemClick reads: the first tap switches to 删除 so
	 * grid taps mark items; the next tap sends the marked ids (unless the album is empty) and
	 * switches back to 编辑.
	 */
	public void menuClick(View v){
		if (menuClick.getText().equals("编辑")) {
			menuClick.setText("删除");
		}else {
			if (images.size()==0) {
				
			}else {
				request(Del, "");
			}
			menuClick.setText("编辑");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// parentView is kept because the popup is anchored to it in onItemClick.
		parentView = getLayoutInflater().inflate(R.layout.myphoto, null);
		setContentView(parentView);
		// initlayout must run before the Load response is handled, because it creates images and
		// adapter; Init builds the popup that position 0 opens.
		init();
		initlayout();
		request(Load, "");
		Init();
	}
	
	public void initlayout() {
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		gridview = (GridView) findViewById(R.id.gridview);
		menuClick = (Button) findViewById(R.id.menuClick);
		images = new ArrayList<MyImageObj>();
		adapter = new MyPhotoAdapter(MyPhoptoActivity.this, R.layout.item_gridview_photo, images);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
	}
	
	
	/**
	 * Does nothing without a network. Each call starts its own thread; requestId picks the
	 * endpoint and the shape of pms, and only Add uses imgs.
	 */
	public void request(final int requestId, final String imgs) {
		if (Utils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {

				String url = null;
				JSONObject obj = null;
				Map params = null;

				public void run() {
					switch (requestId) {
					case Load:
						url = "http://203.0.113.10/m/album.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							// Loading the album needs only the user id.
							obj.put("uid", user.getId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						params.put("pms", obj.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										public void execute(String response) {
											Message msg = handler
													.obtainMessage();
											msg.obj = response;
											msg.what = Load;
											handler.sendMessage(msg);
											Log.e("TAG", response);
										}
									}, new HttpLoadingCallback() {

										@Override
										public void loading(int flag) {
											loadingShow(flag);
										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case Add:
						url = "http://203.0.113.10/m/album_add.php";
						obj = new JSONObject();
						JSONArray jsonArray = new JSONArray(); 
						// imgs is comma-separated, and each piece becomes one {uid, title, imgs}
						// entry with an empty title; for example "a.jpg,b.jpg" produces a
						// two-element array.
						String[] str = imgs.split(",");
						params = new HashMap();
						try {
							for (int i = 0; i < str.length; i++) {
								JSONObject ja = new JSONObject();
								ja.put("uid", user.getId());
								ja.put("title", "");
								ja.put("imgs", str[i]);
								jsonArray.put(i, ja);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						params.put("pms", jsonArray.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										public void execute(String response) {
											Message msg = handler
													.obtainMessage();
											msg.obj = response;
											msg.what = Add;
											handler.sendMessage(msg);
											Log.e("TAG", response);
										}
									}, new HttpLoadingCallback() {

										@Override
										public void loading(int flag) {
											loadingShow(flag);
										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case Del:
						url = "http://203.0.113.10/m/album_del.php";
						obj = new JSONObject();
						params = new HashMap();
						List<Integer> ids = new ArrayList<Integer>();
						// Collects the server ids of the flagged images and sends them in
						// List.toString form, for example [12, 15].
						for (int i = 0; i < itemTag.length; i++) {
							if (itemTag[i]) {
								ids.add(Integer.parseInt(images.get(i).getId()));
							}
						}
						params.put("pms", ids.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										public void execute(String response) {
											Message msg = handler
													.obtainMessage();
											msg.obj = response;
											msg.what = Del;
											handler.sendMessage(msg);
											Log.e("TAG", response);
										}
									}, new HttpLoadingCallback() {

										@Override
										public void loading(int flag) {
											loadingShow(flag);
										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			}).start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the add tile and raises the camera/gallery popup from the bottom of the
		// screen.
		if (position == 0) {
			pop.showAtLocation(parentView,
					Gravity.BOTTOM, 0, 0);
		} else {
			RelativeLayout rel_click = (RelativeLayout) view.findViewById(R.id.rel_click);
			// In browse mode any selection is cleared, and the pager opens on every image's full
			// URL, starting at position-1, the index into images.
			if (menuClick.getText().equals("编辑")) {
				for (int i = 0; i < images.size(); i++) {
					itemTag[i] = false;
				}
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < images.size(); i++) {
					String url = "http://203.0.113.10/m/"+images.get(i).getImgs();
					urls.add(url);
				}
				imageBrower(position - 1, urls);
			}else {
				// In select mode the overlay and the flag are flipped together; when they
				// disagree, the tap changes nothing.
				if (rel_click.getVisibility() == View.GONE && !itemTag[position-1]) {
					itemTag[position-1] = true;
					rel_click.setVisibility(View.VISIBLE);
				}else if (rel_click.getVisibility() == View.VISIBLE && itemTag[position-1]) {
					rel_click.setVisibility(View.GONE);
					itemTag[position-1] = false;
				}
			}
		}
	}
	
	/**
	 * Passes the URL list and the start index as the "image_urls" and "image_index" extras.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(MyPhoptoActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
	/**
	 * 照片工具
	 */
	@Override
	public void Init() {
		// Builds the bottom popup with camera, gallery and cancel buttons; tapping the popup
		// background or cancel only dismisses it.
		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable, so touches outside the
		// popup can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.setAnimationStyle(R.style.AnimBottom);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button btPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照操作
				Bimp.tempSelectBitmap.clear();
				// PublicWay.num holds the slots left under a cap of 18; for example 15 images
				// leave 3, and a full album shows a toast instead of opening the camera.
				PublicWay.num = 18 - images.size();
				if (PublicWay.num == 0) {
					toast("超出最大上传数", Toast.LENGTH_SHORT, true);
				} else {
					photo();
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			}
		});
		btPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				// Same slot check as the camera. Request code 222 is the one onActivityResult
				// matches for picker results.
				PublicWay.num = 18 - images.size();
				if (PublicWay.num == 0) {
					toast("超出最大上传数", Toast.LENGTH_SHORT, true);
				} else { // 图片浏览
					Intent intent = new Intent(MyPhoptoActivity.this,
							AlbumActivity.class);
					startActivityForResult(intent, 222);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			}
		});
		btCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消操作
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	
	/**
	 * 
	 * 实现拍照功能所需的属性
	 * 
	 */
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final int TAKE_PICTURE = 424;
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	private String mCurrentPhotoPath;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	private String prefix = "hs8090";

	private File setUpPhotoFile() throws IOException {
		// Stores the path so onActivityResult can find the capture under TAKE_PICTURE.
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		// createTempFile adds a unique part, so names look like IMG_<yyyyMMdd_HHmmss>_<unique>.jpg
		// and two shots in the same second don't collide; a null album directory makes Java use
		// its default temp directory.
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				albumF);
		return imageF;
	}

	@Override
	public void photo() {
		// Capture needs mounted external storage; the camera app writes into the file passed as
		// EXTRA_OUTPUT.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
			File f = null;
			try {
				f = setUpPhotoFile();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this,"无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_LONG)
						.show();
				return;
			}

			mCurrentPhotoPath = f.getAbsolutePath();

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

			startActivityForResult(intent, TAKE_PICTURE);
		} 

		else {
			Toast.makeText(this,"无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_LONG)
					.show();
		}
	
	}
	protected List<String>  getImagePath() {
		// Returns the paths of the picker's selection, in the order of Bimp.tempSelectBitmap.
		List<String> imagePath = new ArrayList<String>();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			String path = Bimp.tempSelectBitmap.get(i).getImagePath();
			imagePath.add(path);
		}
		return imagePath;
	}
	
	@Override
	public File getDir() {
		// Creates <external storage>/hs8090 on demand and returns it whether or not mkdirs
		// succeeded.
		String dirPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + prefix;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	@Override
	public String newFileName() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = formatter.format(new Date());
		// Produces names like hs8090_<yyyyMMdd_HHmmss>.jpg, which are unique only to the second.
		String imageFileName = this.prefix + "_" + timeStamp + ".jpg";
		return imageFileName;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; for the camera, a missing or empty file is what stops the
		// upload.
		switch (requestCode) {
		case 222:
			List<String> imagePath = getImagePath();
			if (imagePath.size()!=0) {
				bar.setVisibility(View.VISIBLE);
			}
			
			// Uploads only if the selection fits the remaining slots; for example 16 stored images
			// allow 2 more.
			if(Bimp.tempSelectBitmap.size() <= 18-images.size()){
				if (Bimp.tempSelectBitmap.size() != 0) {
					// The upload's reply reaches result(), which then registers the pictures with
					// request(Add).
					uplodClient.uploadBigFileList(imagePath, "http://203.0.113.10//mob/upload_js_xl.php");
				}
			}else {
				Toast.makeText(getApplicationContext(), "最多18张图", Toast.LENGTH_LONG).show();
			}
			break;
			
		case TAKE_PICTURE:
			if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
				File carmFile = new File(mCurrentPhotoPath);
				if (carmFile != null && carmFile.exists()) {
					if (carmFile.length() > 0) {
						// tempSelectBitmap was cleared when the camera button was pressed, so this
						// checks an empty selection against the slots left.
						if(Bimp.tempSelectBitmap.size() <= 18-images.size()){
							List<String> imagePath1 = new ArrayList<String>();
							imagePath1.add(mCurrentPhotoPath);
							if (imagePath1.size()!=0) {
								bar.setVisibility(View.VISIBLE);
							}
							uplodClient.uploadBigFileList(imagePath1, "http://203.0.113.10//mob/upload_js_xl.php");
						}else {
							Toast.makeText(getApplicationContext(), "最多18张图", Toast.LENGTH_LONG).show();
						}
					}
					
				}
			}
			break;
		}
	}
	

	private File getAlbumDir() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir("kouxin3");
			if (storageDir != null) {
				// mkdirs returns false when the directory already exists, so exists() tells that
				// case apart from a real failure; a failure returns null.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}
		} else {
			// When storage is not mounted, the method returns null.
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}
		return storageDir;
	}
	
	@Override
	protected void onDestroy() {
		// The selection list is static, so clearing it here keeps a later screen from starting
		// with this screen's picks.
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}
	
	/**
	 * 读取本地图片   
	 * 
	 * @param url
	 * @return
	 */
	private static Bitmap readBitmap(String url) {
		// Returns null when decoding fails or throws.
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(url);
			return b;
		} catch (Exception e) {
			return b;
		}
	}
	/**
	 * 将图片缩小压缩后转为Base64字符串
	 * 
	 * @param imgPath
	 * @param format
	 * @return
	 */
	public static String imgToBase64(String imgPath, String format) {
		Bitmap sbitmap = null;
		if (imgPath != null && imgPath.length() > 0) {
			// The bitmap that is compressed is the one from getSmallBitmap with arguments 100 and
			// 100; it is JPEG-encoded at quality 60, Base64 encoded without line breaks, and any
			// exception returns null.
			sbitmap = readBitmap(imgPath);   
			sbitmap = HSUplodClient.getSmallBitmap(imgPath,100,100);
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			sbitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.flush();
			out.close();
			byte[] imgBytes = out.toByteArray();    
			return Base64.encodeToString(imgBytes, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Decodes the image at full size and returns its JPEG bytes at quality 100; any exception
	 * returns null.
	 */
	public static byte[] imgTobyte(String imgPath, String format) {
		Bitmap sbitmap = null;
		if (imgPath != null && imgPath.length() > 0) {
				sbitmap = readBitmap(imgPath);    
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			sbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			byte[] imgBytes = out.toByteArray();
			return imgBytes;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
