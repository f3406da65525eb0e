/*
 * Shows and edits the signed-in user's profile: sex, birthday, city, phone and registration time
 * start from the launching intent's extras, and the avatar is loaded by URL through the shared
 * image loader. Tapping a row opens a bottom dialog, a date picker or a city chooser built from a
 * server list, and sex or city changes are sent as GET requests through getHttpData. A new avatar
 * goes from gallery or camera (request 1 or 2) to the system crop (request 3), is written to disk
 * as JPEG, then posted as multipart by uploadFile. The field capturePath carries the image path
 * across these steps, and logging out clears the stored user id.
 */
package com.garnerex.xuxubaoapp.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.httpconfig.MyHttpConfig;
import asww.httpconfig.MyHttpUtils;
import asww.httpconfig.ZwhHttpUtils;
import asww.utils.BitMapUtil;
import asww.utils.DateUtils;
import asww.utils.GsonUtils;
import asww.utils.Md5Utils;
import asww.utils.SharedPreferencesUitls;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;

import com.garnerex.xuxubaoapp.bean.CityInfoBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogs are built once during onCreate and afterwards only shown or dismissed; network work
 * starts on new threads while every other handler runs on the UI thread.
 */
public class EditUserInfoActivity extends Activity
{
	private RelativeLayout rl_sex;
	private RelativeLayout rl_birthday;
	private RelativeLayout rl_address;
	private TextView tv_sex;
	private TextView tv_birthday;
	private TextView tv_address;
	private TextView tv_phone_number;
	private TextView tv_regist_time;
	private Button bt_back_login;
	private CircleImageView civ_set_touxiang;
	private Dialog dialogSex;
	private Dialog mypDialog;
	private Dialog dialogLoad;
	private ImageButton guanli_paizhao, guanli_xiangce, guanli_quxiao;
	/**
	 * Created with the activity on the main thread, so runnables posted here run there; it is used
	 * only for the delayed dismissal of the avatar dialog.
	 */
	private Handler handler = new Handler();
	/**
	 * Directory under external storage where camera shots and cropped avatars are written; set in
	 * initDialogTouxiang.
	 */
	private String out_file_path;
	/**
	 * Path of the current image file: the camera click sets it before launch, request 2 reads it
	 * back, saveBitmapFile replaces it with the cropped file, and null after that save means no
	 * upload starts.
	 */
	private String capturePath;
	/**
	 * Read from preferences in initView; an empty string when nobody is signed in, and sent
	 * unchanged in every request.
	 */
	private String muser_id;
	/**
	 * Kept from the intent to seed the date picker; parsed as year, month and day separated by
	 * hyphens.
	 */
	private String birthday;
	private BitmapDrawable drawabless;
	private Intent dataIntent = null;
	private ImageLoader imageLoader;
	private String deviceId;
	/**
	 * Parsed city list from the last successful fetch; onActivityResult indexes into it with the
	 * positions that come back with result code 14909.
	 */
	private CityInfoBean cityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zwh_edituserinfo_activity);
		// 获取设备唯一id
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telManager.getDeviceId();
		// A missing or empty id is replaced by a fixed marker string so the request builders
		// always get a non-empty value.
		if (deviceId == null || "".equals(deviceId))
		{
			deviceId = "can't_find_deviceId";
		}
		// 创建title
		new TitleBuilder(this).setTitleText("我的设置").setLeftImage(R.drawable.back).setLeftOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}

		});
		// initImageLoader must run before initView, which calls imageLoader.loadImage, and
		// initView before initClick, which attaches listeners to the views it looks up.
		initImageLoader();
		initView();
		initClick();
		initData();
	}

	private void initView()
	{
		muser_id = SharedPreferencesUitls.getString(getApplicationContext(), "muser_id", "");
		initDialogTouxiang();
		initDialogSex();
		initDialogLoad();

		Intent intent = getIntent();
		String sex = intent.getStringExtra("sex");
		birthday = intent.getStringExtra("birthday");
		String city = intent.getStringExtra("city");
		String phone = intent.getStringExtra("phone");
		String face = intent.getStringExtra("face");
		String add_time = intent.getStringExtra("add_time");

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_regist_time = (TextView) findViewById(R.id.tv_regist_time);
		bt_back_login = (Button) findViewById(R.id.bt_back_login);
		civ_set_touxiang = (CircleImageView) findViewById(R.id.civ_set_touxiang);

		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		// 初始化数据
		tv_sex.setText(sex);
		tv_birthday.setText(birthday);
		tv_address.setText(city);
		tv_phone_number.setText(phone);
		tv_regist_time.setText(add_time);
		// The avatar is decoded to about 90x90 in ARGB_4444 to keep memory low and cached in
		// memory and on disk; a failed load leaves the layout's default image in place.
		ImageSize mImageSize = new ImageSize(90, 90); // 自定义返回Bitmap的宽高
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();
		imageLoader.loadImage(face, mImageSize, options, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null)
				{
					civ_set_touxiang.setImageBitmap(loadedImage);
				}
			}
		});
	}

	private void initDialogLoad()
	{
		// Shown while an avatar upload runs and dismissed by both upload callbacks; outside taps
		// cannot close it.
		dialogLoad = new Dialog(this, R.style.depart_dialog);
		// 设置取消屏幕的方法
		dialogLoad.setCanceledOnTouchOutside(false);
		// 设置显示的布局
		dialogLoad.getWindow().setContentView(R.layout.progress_bg2);
	}

	private void initDialogSex()
	{
		dialogSex = new Dialog(this, R.style.sex_dialog);
		dialogSex.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int height = windowManager.getDefaultDisplay().getHeight();
		// 1、获取Dialog的窗口，用自定义布局替换默认样式
		Window sexWindow = dialogSex.getWindow();
		// 2、设置显示动画
		sexWindow.setWindowAnimations(R.style.CustomDialog);
		WindowManager.LayoutParams params = sexWindow.getAttributes();
		// 3、设置位置
		params.x = 0;
		// The vertical offset is screen height minus 120 px, e.g. 1800 on a 1920 px display; the
		// avatar sheet uses 200 instead.
		params.y = height - 120;
		sexWindow.setContentView(R.layout.zwh_sex_select);
		TextView tv_man = (TextView) sexWindow.findViewById(R.id.tv_man);
		TextView tv_women = (TextView) sexWindow.findViewById(R.id.tv_women);
		TextView tv_quxiao = (TextView) sexWindow.findViewById(R.id.tv_quxiao);
		tv_man.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sex code "1" goes in the last argument with the city argument empty; the label
				// is set at once, independent of the server reply.
				String path = ZwhHttpUtils.getUserInfo(deviceId, muser_id, "xty.updateuserinfonew.get", "", "", "1");
				getHttpData(path);
				tv_sex.setText("男");
				dialogSex.dismiss();
			}
		});
		tv_women.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same request with sex code "2".
				String path = ZwhHttpUtils.getUserInfo(deviceId, muser_id, "xty.updateuserinfonew.get", "", "", "2");
				getHttpData(path);
				tv_sex.setText("女");
				dialogSex.dismiss();
			}
		});
		tv_quxiao.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogSex.dismiss();
			}
		});
	}

	private void initDialogTouxiang()
	{
		// 照片的存储目录
		out_file_path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/100ANDRO";
		mypDialog = new Dialog(this, R.style.add_dialog);
		mypDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int height = windowManager.getDefaultDisplay().getHeight();
		// 1、获取Dialog的窗口，用自定义布局替换默认样式
		Window window = mypDialog.getWindow();
		// 2、设置显示动画
		window.setWindowAnimations(R.style.CustomDialog);
		WindowManager.LayoutParams params = window.getAttributes();
		// 3、设置位置
		params.x = 0;
		params.y = height - 200;
		window.setContentView(R.layout.touxiang_layout);
		// 获取界面中显示的控件
		guanli_paizhao = (ImageButton) window.findViewById(R.id.guanli_paizhao);
		guanli_xiangce = (ImageButton) window.findViewById(R.id.guanli_xiangce);
		guanli_quxiao = (ImageButton) window.findViewById(R.id.guanli_quxiao);
		// Gallery and camera buttons share one pattern: disable, launch, then after 800 ms dismiss
		// the dialog and re-enable, so a second tap in that window cannot start a second launch.
		guanli_xiangce.setOnClickListener(new OnClickListener()
		{
			// 相册
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				guanli_xiangce.setEnabled(false);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 1: the picked image's URI goes straight to cropping in
				// onActivityResult.
				startActivityForResult(intent, 1);

				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						mypDialog.dismiss();
						guanli_xiangce.setEnabled(true);
					}
				}, 800);
			}
		});
		guanli_paizhao.setOnClickListener(new OnClickListener()
		{
			// 照相机
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File dir = new File(out_file_path);
				if (!dir.exists())
				{
					// The camera needs the target directory to exist before it writes the file.
					dir.mkdirs();
				}
				guanli_paizhao.setEnabled(false);
				// 拍照路径
				capturePath = out_file_path + "/" + System.currentTimeMillis() + ".jpg";
				// 拍照路径转为 uri 路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
				// Request code 2: the camera writes to capturePath and returns no URI, so
				// onActivityResult rebuilds the URI from that field.
				startActivityForResult(intent, 2);

				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						mypDialog.dismiss();
						guanli_paizhao.setEnabled(true);
					}
				}, 800);
			}
		});
		guanli_quxiao.setOnClickListener(new OnClickListener()
		{
			// 取消
			@Override
			public void onClick(View v)
			{
				mypDialog.dismiss();
			}
		});
	}

	private void initClick()
	{
		// One listener serves all five views and dispatches on the clicked view's id.
		MyOnClick click = new MyOnClick();
		rl_sex.setOnClickListener(click);
		rl_birthday.setOnClickListener(click);
		rl_address.setOnClickListener(click);
		civ_set_touxiang.setOnClickListener(click);
		bt_back_login.setOnClickListener(click);
	}

	private void initData()
	{
	}

	public void initImageLoader()
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()) // Context
				.threadPriority(3) // 线程优先级
				.denyCacheImageMultipleSizesInMemory() // 防止同一个图片的多重尺寸的加载，同时加载到内存中可能形成的落差。
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) // 文件名缓存模式
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 处理图片显示任务的类型
				.build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every later
		// loadImage call.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config); // 初始化
	}

	class MyOnClick implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.civ_set_touxiang:
				mypDialog.show();
				break;
			case R.id.rl_sex:
				dialogSex.show();
				break;
			case R.id.rl_birthday:
				// A non-empty birthday is split on hyphens into year, month and day for the
				// picker; any other shape makes the split or parse fail.
				if (!"".equals(birthday))
				{
					String[] splitDate = birthday.split("-");
					DateUtils dateUtils = new DateUtils(EditUserInfoActivity.this, Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]), Integer
							.parseInt(splitDate[2]));
					dateUtils.dateShow(tv_birthday);
				}
				else
				{
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					// Calendar.MONTH counts from zero, so March gives 2 and is passed as 3.
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					DateUtils dateUtils = new DateUtils(EditUserInfoActivity.this, year, month, day);
					dateUtils.dateShow(tv_birthday);
				}
				break;
			// 地址
			case R.id.rl_address:
				// The URL is built on a worker thread and the list requested; on success the raw
				// JSON is parsed into cityInfo and also passed to CityChoise with request code 88,
				// so the positions it returns can be resolved against cityInfo. A failed request
				// does nothing.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						String cityListPath = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, "", "", deviceId, "", MyHttpConfig.cityget, "", "", "", "", "", "",
								"", "", "", "", "", "", "", "", "", "", "", "", "", "");
						HttpUtils httpUtils = new HttpUtils();
						httpUtils.send(HttpRequest.HttpMethod.GET, cityListPath, null, new RequestCallBack<String>()
						{
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo)
							{
								String result = responseInfo.result;
								cityInfo = GsonUtils.json2Bean(result, CityInfoBean.class);
								Intent intent = new Intent(getApplicationContext(), CityChoise.class);
								intent.putExtra("result", result);
								startActivityForResult(intent, 88);
							}

							@Override
							public void onFailure(HttpException error, String msg)
							{
							}
						});
					}
				}).start();
				break;
			case R.id.bt_back_login:
				Toast.makeText(getApplicationContext(), "退出登录", Toast.LENGTH_SHORT).show();
				// Logout clears the stored user id and cached user info before closing the screen.
				SharedPreferencesUitls.saveString(getApplicationContext(), "muser_id", "");
				SharedPreferencesUitls.saveString(getApplicationContext(), "UserInfoResult", "");
				finish();
				break;
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The city result is recognised by its result code, not its request code, and is handled
		// before the request-code switch.
		if (resultCode == 14909)
		{
			int groupPosition = data.getIntExtra("groupPosition", -5);
			int childPosition = data.getIntExtra("childPosition", -5);
			// -5 is the default for a missing extra, so both positions must be present before
			// cityInfo is indexed.
			if (groupPosition != -5 && childPosition != -5)
			{
				// Shown as province and city joined by "--", and that same text is sent to the
				// server as the address.
				tv_address.setText(cityInfo.dataList.get(groupPosition).province_name + "--" + cityInfo.dataList.get(groupPosition).city_list.get(childPosition).city_name);
				// The address goes in the fifth argument with the sex argument empty.
				getHttpData(ZwhHttpUtils.getUserInfo(deviceId, muser_id, "xty.updateuserinfonew.get", "", tv_address.getText().toString(), ""));
			}
		}
		switch (requestCode)
		{
		case 1:
			// The gallery returns null data when the user backs out, so cropping only starts on a
			// real pick.
			if (data != null)
			{
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			// Only a confirmed shot is cropped; a cancelled camera leaves an empty path behind.
			if (resultCode == RESULT_OK)
			{
				startPhotoZoom(Uri.fromFile(new File(capturePath)));
			}
			break;
		case 3:
			if (data != null)
			{
				// The crop returns its bitmap inside the intent extras because return-data is
				// true.
				dataIntent = data;
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Requests a square 1:1 crop scaled to 150x150, returned inline as the "data" extra, with
		// request code 3 so onActivityResult passes it to setPicToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata)
	{
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			// The cropped bitmap is written to disk first, because uploadFile posts a file rather
			// than the bitmap.
			Bitmap photo = extras.getParcelable("data");
			drawabless = new BitmapDrawable(photo);
			saveBitmapFile(photo);
			// saveBitmapFile sets capturePath to null on a write failure, which skips the upload
			// and its loading dialog.
			if (capturePath != null)
			{
				dialogLoad.show();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						uploadFile(new File(capturePath), muser_id);
					}
				}).start();
			}

		}
	}

	/**
	 * 保存方法
	 */
	public void saveBitmapFile(Bitmap bitmap)
	{
		// A fresh timestamped name, so the cropped file never overwrites the camera original.
		capturePath = out_file_path + "/" + System.currentTimeMillis() + ".jpg";
		new File(out_file_path).mkdirs();
		try
		{
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(capturePath));
			// 参数1保存图片格式，如果为PNG，则忽略后面的80(压缩大小) 参数2压缩大小0-100 参数3:流对象。
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Null signals the failed save to setPicToView.
			capturePath = null;
			Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param file
	 * @param uid
	 */
	public void uploadFile(File file, String uid)
	{

		Date time = Calendar.getInstance().getTime();
		// Ten digits: year, month, day and hour, with the hour on a 1 to 12 clock.
		SimpleDateFormat fomat = new SimpleDateFormat("yyyyMMddhh");
		String timestamp = fomat.format(time);
		// The signed text joins fixed labels with the key string, the timestamp and the uid in
		// that order; its MD5 goes into the query as sign next to uid and timestamp.
		String signText = "key" + "YOUR_SIGN_KEY" + "timestamp" + timestamp + "uid" + uid;
		String sign = Md5Utils.Md5(signText);
		String actionUrl = MyHttpConfig.Httppost + "m=Api&a=" + MyHttpConfig.changeUserImg + "&uid=" + uid + "&timestamp=" + timestamp + "&sign=" + sign;
		System.out.println("actionUrl---------" + actionUrl);
		RequestParams params = new RequestParams();
		// The file is sent as the multipart part named "touxiang".
		params.addBodyParameter("touxiang", file);
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, actionUrl, params, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException error, String msg)
			{
				System.out.println("失败了");
				// Both callbacks dismiss the loading dialog, so it never stays open after a reply
				// or failure.
				dialogLoad.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resp)
			{
				String result = resp.result; // 这是获得的json数据
				dialogLoad.dismiss();
				try
				{
					// 创建json解析类
					JSONObject jsonObject = new JSONObject(result);
					// 解析json，json本质上就是个HashMap<String,Object>
					String msg1 = jsonObject.getString("message");
					String msg2 = jsonObject.getString("result");
					Toast tost = Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_SHORT);
					tost.setGravity(Gravity.TOP, 0, 200);
					tost.show();
					// Result "1" is treated as success; only then is the saved file decoded at
					// 50x50 and shown, while the server message is shown either way.
					if ("1".equals(msg2))
					{
						civ_set_touxiang.setImageBitmap(BitMapUtil.getBitmap(capturePath, 50, 50));
					}
					System.out.println("msg1------" + msg1 + "msg2--------" + msg2);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A reply that is not valid JSON or lacks "message" or "result" is reported as
					// a failed upload.
					Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * 性别请求
	 * 
	 * @param path
	 */
	protected void getHttpData(final String path)
	{
		// Sends a sex or address update as a GET on a new thread; the caller has already updated
		// the label.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.GET, path, null, new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						String result = responseInfo.result; // 这是获得的json数据
						try
						{
							// 创建json解析类
							JSONObject jsonObject = new JSONObject(result);
							// 解析json，json本质上就是个HashMap<String,Object>
							String msg1 = jsonObject.getString("message");
							String msg2 = jsonObject.getString("result");
							// The server message is shown only when result is "1"; other results
							// are only printed.
							if ("1".equals(msg2))
							{
								Toast tost = Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_SHORT);
								tost.setGravity(Gravity.TOP, 0, 200);
								tost.show();
							}
							System.out.println("msg1------" + msg1 + "msg2--------" + msg2);
						}
						catch (JSONException e)
						{
							// Parse errors are only printed, with no message to the user.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// Any network failure shows the same generic toast.
						Toast.makeText(getApplicationContext(), "网络拥挤", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();

	}
}
