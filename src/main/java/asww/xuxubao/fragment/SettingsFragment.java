/*
 * Builds the settings screen: a header that shows either a login prompt or the logged-in profile,
 * a set of entries that each open another screen, and a dialog for taking, picking or cropping a
 * profile picture. onCreateView inflates the layout and wires the clicks, then fills the header
 * from the profile cached in SharedPreferences under "UserInfoResult" before asking the server for
 * a fresh copy. setData is where a profile string is parsed and the header views are updated.
 * onStart separately asks the reminder endpoint whether there is news and swaps the title-bar icon
 * to match. Results from login, gallery, camera and crop all return through onActivityResult,
 * which first rechecks the stored user id and re-fetches the profile for every request code.
 */
package asww.xuxubao.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.httpconfig.MyHttpConfig;
import asww.httpconfig.MyHttpUtils;
import asww.httpconfig.ZwhHttpUtils;
import asww.utils.GsonUtils;
import asww.utils.SharedPreferencesUitls;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;
import asww.xuxubao.setting.AboutActivity;
import asww.xuxubao.setting.BabyXuXuDetailActivity;
import asww.xuxubao.setting.BabyXuxuJiangeTimeActivity;
import asww.xuxubao.setting.BellSetActivity;
import asww.xuxubao.setting.SleepTimeActivity;

import com.example.jpushdemo.SettingActivity;
import com.garnerex.xuxubaoapp.bean.UserInfoBean;
import com.garnerex.xuxubaoapp.ble.XuXuBaoInFoActivity;
import com.garnerex.xuxubaoapp.login.EditUserInfoActivity;
import com.garnerex.xuxubaoapp.login.XuxubaoLogin;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment{

	private View view;

	private RelativeLayout rl_no_login;
	private CircleImageView civ_nologin_header_icon;
	private RelativeLayout rl_logined;
	private CircleImageView civ_login_header_icon;
	private TextView tv_user_name;
	private TextView tv_user_score;
	private TextView tv_tixing_lingsheng;
	private TextView tv_tixing_shichang;
	private TextView tv_shuizi_time;
	private TextView tv_pazhe_time;
	private TextView tv_pinpai_message;
	private TextView tv_product_message;
	private TextView tv_about_us;
	private TextView tv_call_us;
	/**
	 * Runs the delayed profile retry and the delayed gallery-dialog dismissal; onDestroy clears
	 * both.
	 */
	private Handler handler = new Handler();
	private ImageLoader imageLoader;
	/**
	 * Parsed profile; null until setData succeeds, and read by the profile-edit tap.
	 */
	private UserInfoBean userInfoResult2;
	/**
	 * Sent with the profile request; initData fills it from telephony, while onActivityResult
	 * overwrites it from preferences.
	 */
	private String deviceId;
	/**
	 * Shows the raw upload reply in tv_test after a successful upload.
	 */
	private Dialog dialog;
	private TextView tv_test;
	private TitleBuilder titleBuilder;
	/**
	 * Decides logged-in state; "" means not logged in. It is re-read in initData and
	 * onActivityResult.
	 */
	private String user_id;
	private String userInfoResult;
	/**
	 * Ids for the reminder query, re-read from preferences on every onStart.
	 */
	private String myUserid;
	private String myDeviceid;
	private TextView scan_conn;
	//头像编辑
	private Dialog mypDialog;
	private Dialog dialogLoad;
	private ImageButton guanli_paizhao ,guanli_xiangce ,guanli_quxiao;
	private BitmapDrawable drawabless;
	/**
	 * Folder where cropped bitmaps are written before upload.
	 */
	private String out_file_path;
	/**
	 * Camera output path, set just before the capture activity starts.
	 */
	private String picFileFullName;
	/**图片地址*/
	private String capturePath;
	/**
	 * Read once in initView and passed to every upload call.
	 */
	private String muser_id;
	/**
	 * Holds the last crop result intent.
	 */
	private Intent dataIntent =null;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Order matters: the image loader must exist before initData can reach setData and load
		// the avatar, views must be found before initClick wires them, and initData toggles those
		// views.
		initImageLoader();
		initView();
		initClick();
		initData();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-read on each start so that a login made since the last start is picked up by the
		// reminder query.
		myUserid = SharedPreferencesUitls.getString(getActivity(),"muser_id","");
		myDeviceid = SharedPreferencesUitls.getString(getActivity(),"deviceId","");
		// The path is always built, but it is only sent when both ids are non-empty.
		String path = ZwhHttpUtils.getDataMsgTiShi(myDeviceid,myUserid,"xty.jpushreminder.get");
		if(!"".equals(myUserid) && !"".equals(myDeviceid)){
			getHttpDataMsgTiShi(path);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A profile retry still waiting is dropped with the fragment.
		handler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		// Inflated with no parent; onCreateView returns this view.
		view = View.inflate(getActivity(),R.layout.zwh_setting_fragment,null);
		titleBuilder = new TitleBuilder(view);
		titleBuilder
				.setTitleText("我的设置");
		titleBuilder.setRightImage(R.drawable.zwh_jpush_message);
		// Title-bar icon: when user_id is non-empty it opens the detail screen, otherwise it opens
		// login with request code 10.
		titleBuilder.setRightOnClickListener(new View.OnClickListener() {
			private Intent intent;

			@Override
			public void onClick(View v) {
				//消息提示
				if (!"".equals(user_id)) {
					intent = new Intent(getActivity(),BabyXuXuDetailActivity.class);
					startActivity(intent);
				}else {
					intent = new Intent(getActivity(), XuxubaoLogin.class);
					startActivityForResult(intent,10);
				}
			}

		});
		rl_no_login = (RelativeLayout) view.findViewById(R.id.rl_no_login);
		rl_logined = (RelativeLayout) view.findViewById(R.id.rl_logined);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_user_score = (TextView) view.findViewById(R.id.tv_user_score);
		tv_tixing_lingsheng = (TextView) view.findViewById(R.id.tv_tixing_lingsheng);
		tv_tixing_shichang = (TextView) view.findViewById(R.id.tv_tixing_shichang);
		tv_shuizi_time = (TextView) view.findViewById(R.id.tv_shuizi_time);
		tv_pazhe_time = (TextView) view.findViewById(R.id.tv_pazhe_time);
		tv_pinpai_message = (TextView) view.findViewById(R.id.tv_pinpai_message);
		tv_product_message = (TextView) view.findViewById(R.id.tv_product_message);
		tv_about_us = (TextView) view.findViewById(R.id.tv_about_us);
		tv_call_us = (TextView) view.findViewById(R.id.tv_call_us);

		civ_nologin_header_icon = (CircleImageView) view.findViewById(R.id.civ_nologin_header_icon);
		civ_login_header_icon = (CircleImageView) view.findViewById(R.id.civ_login_header_icon);

		scan_conn = (TextView) view.findViewById(R.id.scan_conn);

		// Taken once at view creation, so later uploads use the id stored at that moment.
		muser_id = SharedPreferencesUitls.getString(getActivity(),"muser_id","");

		// The three dialogs are built once per view and reused on each show.
		initDialogTouxiang();
		initDialogLoad();
		initTestDialog();

	}

	private void initTestDialog() {
		dialog = new Dialog(getActivity(), R.style.depart_dialog);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_test);
		tv_test = (TextView) window.findViewById(R.id.tv_test);

	}

	private void initClick() {
		MyOnClick click = new MyOnClick();
		rl_no_login.setOnClickListener(click);
		rl_logined.setOnClickListener(click);

		tv_tixing_lingsheng.setOnClickListener(click);
		tv_tixing_shichang.setOnClickListener(click);
		tv_shuizi_time.setOnClickListener(click);
		tv_pazhe_time.setOnClickListener(click);
		tv_pinpai_message.setOnClickListener(click);
		tv_product_message.setOnClickListener(click);
		tv_about_us.setOnClickListener(click);
		tv_call_us.setOnClickListener(click);

		scan_conn.setOnClickListener(click);//扫描连接
		view.findViewById(R.id.tv_push_set).setOnClickListener(click);//推送设置



	}
	/**
	 * One listener shared by every entry; it dispatches on the view id, and an unlisted id does
	 * nothing.
	 */
	class MyOnClick implements View.OnClickListener{
		private Intent intent;
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				// Request code 10 has no case of its own in onActivityResult; the login state
				// refresh at the top of that method handles it.
				case R.id.rl_no_login:
					intent = new Intent(getActivity(), XuxubaoLogin.class);
					startActivityForResult(intent,10);
					break;

				// Reads userInfoResult2, which only setData fills; until then the tap does nothing.
				case R.id.rl_logined:
					if (userInfoResult2 == null) {
						break;
					}
					intent = new Intent(getActivity(), EditUserInfoActivity.class);
					intent.putExtra("sex",userInfoResult2.info.sex);
					intent.putExtra("birthday",userInfoResult2.info.baby_birthday);
					intent.putExtra("city",userInfoResult2.info.city);
					intent.putExtra("phone",userInfoResult2.info.phone);
					intent.putExtra("face",userInfoResult2.info.face);
					intent.putExtra("add_time",userInfoResult2.info.add_time);



					startActivityForResult(intent,10);
					break;

				case R.id.tv_tixing_lingsheng:
					//提醒设置
					Intent intent = new Intent(getActivity(), BellSetActivity.class);
					startActivity(intent);
					break;


				case R.id.scan_conn:
					// commit() writes synchronously, so the stored address is already empty before
					// the connect broadcast goes out. The cached temperature, battery ("-1") and
					// sleep tag are reset at the same time.
					getActivity().getSharedPreferences("BleCofig",
							Context.MODE_PRIVATE).edit().putString("address", "")
							.commit();
					SharedPreferencesUitls.savefloat(getActivity(),"bodyTemp",0f);
					SharedPreferencesUitls.saveString(getActivity(),"zwhBatteryCount","-1");
					SharedPreferencesUitls.saveString(getActivity(),"zwhSleepTag","");
					Intent actDis = new Intent("com.garnerex.ble.STARTCONNECTDEVICE");
					getActivity().sendBroadcast(actDis);
					Intent intent1 = new Intent(getActivity(),
							XuXuBaoInFoActivity.class);

					startActivity(intent1);

					getActivity().overridePendingTransition(R.anim.anim_enter,
							R.anim.anim_exit);
					break;

				case R.id.tv_tixing_shichang:
					Intent intent2 = new Intent(getActivity(), BabyXuxuJiangeTimeActivity.class);
					startActivity(intent2);
					break;
				case R.id.tv_push_set:
					startActivity(new Intent(getActivity(), SettingActivity.class));
					break;
				case R.id.tv_shuizi_time:
					Intent intent3 = new Intent(getActivity(), SleepTimeActivity.class);
					// Both sleep entries open the same screen, and the sleeptype extra "1" or "2"
					// picks which setting it edits.
					intent3.putExtra("sleeptype","1");
					startActivity(intent3);
					break;
				case R.id.tv_pazhe_time:
					Intent intent4 = new Intent(getActivity(), SleepTimeActivity.class);
					intent4.putExtra("sleeptype","2");
					startActivity(intent4);
					break;
				case R.id.tv_pinpai_message:
					Intent intent5 = new Intent(getActivity(), AboutActivity.class);
					// The type extra "1" to "4" selects which content AboutActivity shows for each
					// entry.
					intent5.putExtra("type","1");
					startActivity(intent5);
					break;
				case R.id.tv_product_message:
					Intent intent6 = new Intent(getActivity(), AboutActivity.class);
					intent6.putExtra("type","2");
					startActivity(intent6);
					break;
				case R.id.tv_about_us:
					Intent intent7 = new Intent(getActivity(), AboutActivity.class);
					intent7.putExtra("type","3");
					startActivity(intent7);
					break;
				case R.id.tv_call_us:
					Intent intent8 = new Intent(getActivity(), AboutActivity.class);
					intent8.putExtra("type","4");
					startActivity(intent8);
					break;
			}
		}
	}

	private void initData() {

		try {
			// getDeviceId can throw when the phone-state permission is missing, which is why the
			// call is wrapped.
			deviceId = ((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// HomeActivity stores ANDROID_ID under "deviceId" when the telephony id can't be read.
			deviceId = SharedPreferencesUitls.getString(getActivity(),"deviceId","");
		}
		// An empty id is replaced by a fixed marker so the request still carries a value; after
		// this, the check below effectively tests only user_id.
		if("".equals(deviceId)){
			deviceId = "can't_find_deviceId";
		}
		user_id = SharedPreferencesUitls.getString(getActivity(),"muser_id","");
		userInfoResult = SharedPreferencesUitls.getString(getActivity(), "UserInfoResult", "");
		if (!"".equals(user_id)) {
			if(!"".equals(userInfoResult)){
				// The cached profile is drawn first so the header has content before the network
				// answers.
				setData(userInfoResult);
			}
			if(!"".equals(deviceId) &&!"".equals(user_id)){
				getHttpDate();
			}
		}else{
			// Not logged in: the login prompt is shown and no profile request is made.
			rl_no_login.setVisibility(View.VISIBLE);
			rl_logined.setVisibility(View.GONE);
		}
	}

	/**
	 * The request is sent from a new thread. On failure it is retried every 2000 ms through the
	 * main handler, with no limit, until a request succeeds or the fragment is gone.
	 */
	private void getHttpDate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Among the positional arguments, only the method, deviceId, user_id and the
				// userinfo action are non-empty.
				String userInfoPath = MyHttpUtils.getDataByUrl(MyHttpConfig.HttpGet, "", "", deviceId, user_id, MyHttpConfig.userinfo, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
				// The constructor argument is a timeout of 1000 ms.
				HttpUtils httpUtils = new HttpUtils(1000);
				System.out.println("chengzhangpath         "+userInfoPath);
				// send is asynchronous; the callbacks below are where views and preferences are
				// touched.
				httpUtils.send(HttpRequest.HttpMethod.GET, userInfoPath, null, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An answer that arrives after the fragment is gone is dropped.
						if (getActivity() == null) {
							return;
						}
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The value is discarded, but getString throws when the key is
							// missing, so a reply with no "message" is dropped as well.
							jsonObject.getString("message");
							String msg2 = jsonObject.getString("result");
							// A reply whose "result" is not "1", or that does not parse, is
							// dropped, so the cached profile and stored id stay as they were.
							if(!"1".equals(msg2)){
								return;
							}
						} catch (JSONException e) {
							return;
						}
						// The cache is written before setData so that the next initData can show
						// this profile straight away.
						SharedPreferencesUitls.saveString(getActivity(),"UserInfoResult",result);
						setData(result);

					}

					@Override
					public void onFailure(HttpException e, String s) {
						if (getActivity() == null) {
							return;
						}
						// Each retry calls getHttpDate again, which starts a new thread. With the
						// server down for 10 s, about five retries run.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getHttpDate();
							}
						}, 2000);
					}
				});
			}
		}).start();
	}

	/**
	 * The header switches to the logged-in layout before parsing, so a reply that Gson cannot map
	 * leaves that layout visible with the earlier name and score.
	 */
	private void setData(String result) {
		if (result==null ||"".equals(result)) {
			return;
		}
		System.out.println(result);
		rl_no_login.setVisibility(View.GONE);
		rl_logined.setVisibility(View.VISIBLE);

		userInfoResult2 = GsonUtils.json2Bean(result,UserInfoBean.class);

		// The avatar is decoded to about 90 by 90 pixels with ARGB_4444, which uses half the
		// memory of ARGB_8888.
		ImageSize mImageSize = new ImageSize(90, 90);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)             // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)              // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.build();                          // 构建完成
		if (userInfoResult2 !=null) {

			if (userInfoResult2.info !=null) {

				// This overwrites "muser_id" with the id from the server, so later reads of
				// user_id and the reminder ids use it.
				SharedPreferencesUitls.saveString(getActivity(),"muser_id",userInfoResult2.info.id);
				SharedPreferencesUitls.saveString(getActivity(),"faceUrl",userInfoResult2.info.face);
				SharedPreferencesUitls.saveString(getActivity(),"username",userInfoResult2.info.username);

				// A missing or empty face URL leaves whatever icon is already shown.
				if (userInfoResult2.info.face != null && !"".equals(userInfoResult2.info.face)) {
					imageLoader.loadImage(userInfoResult2.info.face,mImageSize,options,new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (loadedImage != null) {
								civ_login_header_icon.setImageBitmap(loadedImage);
							}
						}
					});
				}

				tv_user_name.setText(userInfoResult2.info.username);
				tv_user_score.setText(userInfoResult2.info.score);
			}
		}


	}

	/**
	 * ImageLoader is a process-wide singleton and this runs on each onCreateView; Universal Image
	 * Loader keeps the first configuration and ignores later init calls.
	 */
	public void initImageLoader() {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Every result, whatever its code, rechecks the login state and re-fetches the profile when
	 * both ids are present.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);



		// Unlike initData, this takes deviceId only from preferences without the fixed marker, so
		// an empty stored id skips the re-fetch.
		deviceId = SharedPreferencesUitls.getString(getActivity(),"deviceId","");
		user_id = SharedPreferencesUitls.getString(getActivity(), "muser_id", "");
		System.out.println(deviceId+"_______"+user_id);
		if (!"".equals(user_id)) {
			rl_no_login.setVisibility(View.GONE);
			rl_logined.setVisibility(View.VISIBLE);
		}else{
			rl_logined.setVisibility(View.GONE);
			rl_no_login.setVisibility(View.VISIBLE);
		}

		if(!"".equals(deviceId) &&!"".equals(user_id)){
			getHttpDate();
		}


		switch (requestCode){
			case 1:
				//从相册获取图片
				if(data!=null){
					Intent intent = new Intent();
					intent.setType("image/*/jpeg");
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					Uri uri = data.getData();
					if(uri != null){
						// Turns the content Uri into a file path so it can be uploaded as a File.
						String realPath = getRealPathFromURI(uri);
						Toast.makeText(getActivity(),
								"获取图片成功，path=" + realPath, Toast.LENGTH_SHORT).show();
						dialogLoad.show();
						uploadFile(new File(realPath), muser_id);
					}

				}
				break;
			// picFileFullName was set by the camera button just before the capture was launched;
			// the camera wrote the full image to that file unless the capture was cancelled.
			case 2:
				//拍照上传
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				Log.e("获取图片",  "获取图片成功，path=" + picFileFullName);
				System.out.println("获取图片成功，path=" + picFileFullName);
				Toast.makeText(getActivity(),
						"获取图片成功，path=" + picFileFullName, Toast.LENGTH_SHORT).show();

				// The loading dialog stays up until either upload callback dismisses it.
				dialogLoad.show();
				uploadFile(new File(picFileFullName), muser_id);
				break;
			// Result of startPhotoZoom; the cropped bitmap travels in the result extras.
			case 3:
				if(data !=null){
					dataIntent = data;
					setPicToView(data);
				}
				break;

		}
	}
	private void initDialogLoad(){
		// Touches outside do not close it, so it remains until the upload finishes or fails.
		dialogLoad = new Dialog(getActivity(),R.style.depart_dialog);
		dialogLoad.setCanceledOnTouchOutside(false);
		dialogLoad.getWindow().setContentView(R.layout.progress_bg2);
	}

	private void initDialogTouxiang(){
		out_file_path = Environment.getExternalStorageDirectory().getPath()+"/DCIM/100ANDRO";
		mypDialog = new Dialog(getActivity(), R.style.add_dialog);
		mypDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager manager =(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Places the dialog low on the screen; for example, a height of 1920 gives y = 1720.
		int height = display.getHeight();
		Window window = mypDialog.getWindow(); // 得到对话框的窗口．
		window.setWindowAnimations(R.style.CustomDialog); // 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0; // 这两句设置了对话框的位置．０为中间
		wl.y = height -200;
		window.setContentView(R.layout.touxiang_layout);
		guanli_paizhao = (ImageButton) window
				.findViewById(R.id.guanli_paizhao);
		guanli_xiangce = (ImageButton) window
				.findViewById(R.id.guanli_xiangce);
		guanli_quxiao = (ImageButton) window.findViewById(R.id.guanli_quxiao);
		// The button is disabled so a double tap cannot start two pickers; 800 ms later the dialog
		// closes and the button is enabled again.
		guanli_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				guanli_xiangce.setEnabled(false);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mypDialog.dismiss();
						guanli_xiangce.setEnabled(true);
					}
				}, 800);

			}
		});
		guanli_paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mypDialog.dismiss();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					File dir =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					// 如果不存在，就创建一个目录
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The file name is the current wall-clock milliseconds plus ".jpg". The path
					// is kept in picFileFullName because case 2 of onActivityResult reads the
					// image from that file rather than from the result intent.
					File file = new File(dir, String.valueOf(System
							.currentTimeMillis())
							+ ".jpg");
					picFileFullName = file.getAbsolutePath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					// For this extra, 1 asks for high quality and 0 for low.
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, 2);
				} else {
					// Without mounted storage nothing is launched; the failure is only logged.
					Log.e("SD卡", "请确认已经插入SD卡");
				}

			}
		});
		guanli_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mypDialog.dismiss();
			}
		});

	}
	/**
	 * Asks a crop activity for a square 150 by 150 crop (aspect 1:1) with return-data on. The
	 * bitmap therefore comes back under the "data" extra that setPicToView reads, with request
	 * code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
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
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			// 把bitmap转成drawable
			drawabless = new BitmapDrawable(photo);
			//上传服务器
			saveBitmapFile(photo);
			dialogLoad.show();
			// saveBitmapFile assigns capturePath before it writes, so the path is set here even if
			// the write threw.
			if(capturePath !=null){
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadFile(new File(capturePath), muser_id);
					}
				}).start();
			}
		}
	}

	/**  保存截图图片到sd卡 */
	public void saveBitmapFile(Bitmap bitmap){
		// currentThreadTimeMillis counts the calling thread's CPU time in ms, not wall-clock time.
		capturePath = out_file_path+"/"+SystemClock.currentThreadTimeMillis() +".jpg";
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(capturePath));
			// JPEG at quality 80 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}




	/** 上传文件到服务器*/
	public  void uploadFile(File file, String uid) {
		String actionUrl = "http://upload.example/upfile.aspx";
		System.out.println("actionUrl---------" + actionUrl);
		RequestParams params = new RequestParams();
		params.addBodyParameter("upfile", file);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, actionUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						System.out.println("失败了");
						dialogLoad.dismiss();
						Toast.makeText(getActivity(),"上传失败",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						String result = resp.result;
						System.out.println(result);
						dialogLoad.dismiss();
						dialog.show();
						tv_test.setText(result);
					}
				});
	}
	//根据Uri获取图片的绝对路径
	public  String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}

	/**
	 * Shows the marked message icon only when the reply's "result" is "1"; any other value, or a
	 * parse failure, shows the plain icon. A failed request leaves the icon as it was.
	 */
	private void getHttpDataMsgTiShi(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
					// Each request creates a new callback, so this starts as null, and a reply
					// that fails to parse keeps it null, which selects the plain icon.
					private String msg1;

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result=responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							msg1 = jsonObject.getString("result");
							jsonObject.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("1".equals(msg1)){
							titleBuilder.setRightImage(R.drawable.zwh_jpush_message_true);
						}else {
							titleBuilder.setRightImage(R.drawable.zwh_jpush_message);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
			}
		}).start();
	}


}
