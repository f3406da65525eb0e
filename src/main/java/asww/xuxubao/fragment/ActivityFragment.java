/*
 * Shows a pull-to-refresh list of activities that a server returns page by page, first filled from
 * a stored copy of page one when one exists. On view creation it reads the device and user ids,
 * starts a one-shot location fix, builds the shared row list and its adapter, and wires the tap
 * and pull listeners. The location fix goes to a city lookup, whose answer sets city_id before the
 * list is requested; a failed lookup requests the list with the current city_id. Each list
 * response is parsed and appended to the one list the adapter reads, and a main-thread Handler
 * hides the loading panel or swaps in a retry panel. The page counter is static, so all instances
 * share it, and it is reset on pull-down and when the view is destroyed.
 */
package asww.xuxubao.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.httpconfig.MyGetDataHttpUtils;
import asww.utils.GsonUtils;
import asww.utils.SharedPreferencesUitls;
import asww.utils.TitleBuilder;
import asww.xuxubao.R;
import asww.xuxubao.home.HomeActivity;

import com.garnerex.xuxubaoapp.bean.CityJWDInfo;
import com.garnerex.xuxubaoapp.bean.HuoDongNowInfo;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends Fragment {
    /**
     * Set only by pull-up once the last page is reached; FinishRefresh reads it one second later
     * to decide whether to show the no-more-data toast.
     */
    private boolean noMoreData ;
    private View view;
    private TitleBuilder titleBuilder;
    private MyAdapter adapter;
    /**
     * Static and created in initView; the static MyAdapter uses it in getView to load each row's
     * image, so no row can be drawn before initView has run.
     */
    public static BitmapUtils bitmapUtils;
    /**
     * Holds every row shown so far. The adapter wraps this same list object, so setData appends to
     * it and a notify redraws the list.
     */
    private List<HuoDongNowInfo.HuoDongMessageInfo> data;
    private PullToRefreshListView listView;
    /**
     * Last parsed response; its size field drives paging in onPullUpToRefresh and the empty-state
     * text in setData.
     */
    private HuoDongNowInfo huoDongNowInfo;

    private List<HuoDongNowInfo.HuoDongMessageInfo> dataList;
    /**
     * Static, so the current page is kept across fragment instances; pull-down and onDestroyView
     * set it back to 1.
     */
    private static int pageno = 1;
    private static int pagesize = 10;

    private String huoDongListUrl;
    private String method;

    private String deviceId;
    /**
     * Empty until setCityInfo fills it from the city lookup; list requests sent before that carry
     * the empty value.
     */
    private String city_id ="";
    private String cateid = "1";
    private String type = "1";

    private RelativeLayout loading;
    private RelativeLayout loadFail;
    private HomeActivity activity;
    /**
     * Raw JSON of the last first page that loaded, read from preferences in onCreateView and
     * cleared by pull-down.
     */
    private String mResult;
    private String user_id;

    private String citymethod = "xty.getcitylal.get";
    private CityJWDInfo jwdInfo;
    private String jingweiduUrl;

    private TextView now_huodong_type;

    /**
     * Codes posted to handler: STOP hides the loading panel once data is in, and WARM also shows
     * the retry panel.
     */
    private final int STOP_ROTATION_MSG = 0x01;
    private final int WARM_ROTATION_MSG = 0x02;
    /**
     * Created while the fragment is built, so request callbacks post here to change panel
     * visibility on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == STOP_ROTATION_MSG){
                loading.setVisibility(View.GONE);
            }else if(msg.what == WARM_ROTATION_MSG){
                loading.setVisibility(View.GONE);
                loadFail.setVisibility(View.VISIBLE);
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        TelephonyManager telManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reading the telephony id may throw; the catch then falls back to the value stored
            // under "deviceId".
            deviceId = telManager.getDeviceId();
        } catch (Exception e) {
            // HomeActivity stores ANDROID_ID under "deviceId" when the telephony id can't be read.
            deviceId = SharedPreferencesUitls.getString(getActivity(), "deviceId", "");
        }
        // Both sources can come back empty; a fixed placeholder is then sent, so list and city
        // requests always carry a device value in that case.
        if("".equals(deviceId)){
            deviceId="can't_find_deviceId";
        }

        user_id = SharedPreferencesUitls.getString(getActivity(), "muser_id", "");
        mResult = SharedPreferencesUitls.getString(getActivity(),"huodongResult","");

        // 调用百度地图 获取经纬度数据
        getDeviceLocation();

        // Order matters: initHttpData creates data before initView gives it to the adapter and
        // loads the cache into it, and initView finds listView before initListener attaches to it.
        initHttpData();
        initView();
        initListener();
        return view;
    }

    public void initListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without a network the tap only shows a toast near the top of the screen and
                // opens nothing.
                if(!checkNetworkState()){
                    Toast toast = Toast.makeText(getActivity(), "\u60a8\u8fd8\u672a\u5f00\u542f\u7f51\u7edc\u54e6,\u4eb2!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 200); // 可以基于屏幕左上方，x=0，y=200的坐标显示
                    toast.show();
                    return;
                }

                Intent intent = new Intent(getActivity(), HuoDongDetailActivity.class);
                // List positions run one ahead of data indexes, so tapping position 1 opens the
                // activity id of data.get(0).
                intent.putExtra("activityid", data.get(position-1).activity_id);
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (checkNetworkState()) {
                    // Clearing both the stored cache and mResult means a view rebuilt after a
                    // failed refresh starts with no old rows. Resetting pageno to 1 makes
                    // onSuccess clear data and store the new first page.
                    SharedPreferencesUitls.saveString(getActivity(), "huodongResult", "");
                    mResult = "";
                    pageno = 1;
                    getHttpData();
                    Toast.makeText(getActivity(), "\u83b7\u53d6\u6700\u65b0\u6570\u636e", Toast.LENGTH_SHORT).show();
                    // Pull-down always clears noMoreData, so FinishRefresh never shows the no-more-data
                    // toast for it.
                    noMoreData = false;
                    new FinishRefresh().execute();
                } else {
                    // With no network nothing is requested, but the indicator is still closed
                    // after the one-second wait.
                    Toast.makeText(getActivity(), "\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
                    noMoreData = false;
                    new FinishRefresh().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With no rows yet, no page is requested and huoDongNowInfo.size is never read;
                // only the indicator is closed.
                if(data.size() == 0){
                    new FinishRefresh().execute();
                }else{
                    // The server's size field is treated as the page count, and it must parse as
                    // an integer. With size "3", pages 1 to 3 are fetched. A further pull up sets
                    // noMoreData and shows the no-more-data toast.
                    if(pageno<Integer.parseInt(huoDongNowInfo.size)){
                        System.out.println("huoDongNowInfo.size---"+huoDongNowInfo.size);
                        System.out.println("!!!!!!!!!!!!!!!!!  \u52a0\u8f7d\u66f4\u591a\u6570\u636e    !!!!!!!!!!!!!!!!!!!! ");
                        noMoreData = false;
                        // Advanced before the request, so the worker thread builds the URL for the
                        // new page. If that request fails, the retry panel asks for this same page
                        // again.
                        pageno = pageno+1;
                        getHttpData();
                    }else{
                        noMoreData = true ;
                    }
                    new FinishRefresh().execute();
                }
            }
        });
    }

    public void  initView(){
        // 加载图片异步框架
        bitmapUtils = new BitmapUtils(getActivity());
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);//设置图片的显示格式

        activity = (HomeActivity) getActivity();
        // The inflated layout is kept in view and returned by onCreateView; every lookup below
        // reads from it.
        view = View.inflate(activity, R.layout.huodong_fragment,null);
        titleBuilder = new TitleBuilder(view);
        titleBuilder.setTitleText(getString(R.string.title_jifen_huodong));

        loading = (RelativeLayout)view.findViewById(R.id.now_Loading);
        loadFail = (RelativeLayout)view.findViewById(R.id.now_load_fail);
        now_huodong_type = (TextView) view.findViewById(R.id.now_huodong_type);

        adapter = new  MyAdapter(getActivity(), data);

        // The list then starts from the cached first page alone, with the network pages added
        // later.
        data.clear();
        // 设置数据 获取缓存的数据
        if(mResult != null && !"".equals(mResult)){
            setData(mResult);
        }

        listView = (PullToRefreshListView) view.findViewById(R.id.huodong_now_list);
        // BOTH turns on pull-down and pull-up, which reach the two handlers in initListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
    }

    public void initHttpData() {

        data = new ArrayList<HuoDongNowInfo.HuoDongMessageInfo>();
        dataList = new ArrayList<HuoDongNowInfo.HuoDongMessageInfo>();
    }

    public void getHttpData(){
        // Names the server operation; the URL builder combines it with device, page, page size,
        // user, city and category.
        method = "xty.activity.get";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on the worker thread, so it uses pageno and city_id as they are when the
                // thread runs, not when getHttpData was called.
                huoDongListUrl = MyGetDataHttpUtils.getHuoDongListDataByUrl(method,deviceId,type,pageno+"",pagesize+"",user_id,city_id,cateid);
                System.out.println("\u6d3b\u52a8\u5217\u8868  huoDongListUrl ="+huoDongListUrl);
                // List requests use an eight-second timeout, while the city lookup uses the
                // library default.
                HttpUtils httpUtils = new HttpUtils(8000);
                httpUtils.send(HttpRequest.HttpMethod.GET, huoDongListUrl, null, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An answer that arrives after the tab was left is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        String result = responseInfo.result;
                        System.out.println("HuoDongList result ="+result);
                        try {
                            JSONObject mJsonObjectAll = new JSONObject(result);
                            int  resultCode = mJsonObjectAll.getInt("result");
                            // Only code 1 counts as success. Any other code, or a body that is not
                            // JSON, goes to this callback's own onFailure.
                            if (resultCode == 1) {
                                // Only page 1 is stored and replaces the rows; later pages are
                                // appended. For example, a pull-down with 25 rows shown leaves
                                // only the rows of the new first page.
                                if (pageno == 1) {
                                    SharedPreferencesUitls.saveString(getActivity(), "huodongResult", result);
                                    data.clear();
                                }
                                setData(result);
                            } else {
                                // onFailure ignores both arguments, so passing nulls still shows
                                // the retry panel.
                                onFailure(null, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Sent through the handler, so the panel change runs on the handler's
                        // thread.
                        Message message = handler.obtainMessage(WARM_ROTATION_MSG);
                        handler.sendMessage(message);
                        // The listener is set again on every failure. A click hides the retry
                        // panel, shows loading and repeats the request with the current pageno and
                        // city_id.
                        loadFail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadFail.setVisibility(View.GONE);
                                loading.setVisibility(View.VISIBLE);
                                getHttpData();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the client means no location answer can start a city lookup after the view is
        // gone. Resetting the static pageno makes the next view start at page 1.
        mLocationClient.stop();
        pageno=1;
    }

    private void setData(String result) {
        // A null or empty result skips parsing, but the loading panel is still hidden and the
        // adapter still notified.
        if(result!=null && !"".equals(result)){
            huoDongNowInfo = GsonUtils.json2Bean(result, HuoDongNowInfo.class);
            if (huoDongNowInfo != null && !"".equals(huoDongNowInfo)) {
                if (huoDongNowInfo.dataList != null && !"".equals(huoDongNowInfo.dataList)) {
                    // The response's own list is copied into data item by item and in order, so
                    // successive pages add up in one list.
                    dataList = huoDongNowInfo.dataList;
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add(dataList.get(i));
                    }
                }
            }

            // A size of "0" shows the empty-state text; any other value hides it.
            if("0".equals(huoDongNowInfo.size)){
                now_huodong_type.setVisibility(View.VISIBLE);
            }else{
                now_huodong_type.setVisibility(View.GONE);
            }
        }

        // loading 更新 handel
        Message msg = handler.obtainMessage(STOP_ROTATION_MSG);
        // Hiding the loading panel through the handler keeps this path the same as the failure
        // path.
        handler.sendMessage(msg);
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, so it holds no fragment reference; it reaches rows through the shared list and
     * images through the static bitmapUtils.
     */
    public static class MyAdapter extends BaseAdapter {

        private String is_attend;
        private String is_join;
        private String on_line;
        public Context context;
        /**
         * The same list object the fragment calls data, so appends there show up here after
         * notifyDataSetChanged.
         */
        public List<HuoDongNowInfo.HuoDongMessageInfo> dataAdapterList;

        /**
         * These view fields are overwritten on each getView call and only point to the last row
         * built.
         */
        public ImageView img;
        public TextView activity_title;
        public TextView activity_time;
        public TextView activity_city;
        public TextView activity_summay;
        public TextView peoples;
        public TextView isJoinTv;

        public TextView activity_title_name;
        public TextView activity_time_name;
        public TextView activity_city_name;
        public TextView activity_summay_name;

        public MyAdapter(Context context, List<HuoDongNowInfo.HuoDongMessageInfo> dataList) {
            this.context = context;
            dataAdapterList = dataList;
        }

        @Override
        public int getCount() {
            return dataAdapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataAdapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row layout is inflated on every call and convertView is never reused, so each
            // row is built from scratch.
            View view = View.inflate(context,R.layout.huodong_list_item,null);

            img  = (ImageView) view.findViewById(R.id.huodong_item_img);
            activity_title = (TextView) view.findViewById(R.id.huodong_item_zhuti);
            activity_time = (TextView) view.findViewById(R.id.huodong_item_time);
            activity_city = (TextView) view.findViewById(R.id.huodong_item_address);
            activity_summay = (TextView) view.findViewById(R.id.huodong_item_miaoshu);
            peoples = (TextView) view.findViewById(R.id.huodong_item_num_count);
            isJoinTv = (TextView) view.findViewById(R.id.huodong_item_is_join);

            activity_title.setText(dataAdapterList.get(position).activity_title);
            activity_time.setText(dataAdapterList.get(position).activity_time);
            activity_summay.setText(dataAdapterList.get(position).activity_summary);
            activity_city.setText(dataAdapterList.get(position).activity_city);
            peoples.setText(dataAdapterList.get(position).peoples);

            // The status label depends on on_line. For "0" it reads is_join and for "1" it reads
            // is_attend, with the two codes in opposite sense: is_join "1" and is_attend "0" give
            // the first label. Any other value leaves the layout's default text.
            on_line = dataAdapterList.get(position).on_line;
            if("0".equals(on_line)){
                is_join = dataAdapterList.get(position).is_join;
                if("1".equals(is_join)){
                    isJoinTv.setText("\u672a\u53c2\u52a0");
                }else if("0".equals(is_join)) {
                    isJoinTv.setText("\u5df2\u53c2\u52a0");
                }
            }else if("1".equals(on_line)){
                is_attend = dataAdapterList.get(position).is_attend;
                if("0".equals(is_attend)){
                    isJoinTv.setText("\u672a\u53c2\u52a0");
                }else if("1".equals(is_attend)) {
                    isJoinTv.setText("\u5df2\u53c2\u52a0");
                }
            }

            String imgUrl = dataAdapterList.get(position).new_img;
            // The image loads in the background into this row's ImageView.
            bitmapUtils.display(img,imgUrl);

            return view;
        }
    }


    /**
     * This waits one second off the UI thread and then closes the refresh indicator. noMoreData is read
     * at completion, not when the task starts.
     */
    class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // For example, a pull-up on the last page sets noMoreData, so this toast shows when
            // the indicator closes one second later.
            if(noMoreData){
                Toast.makeText(getActivity(), "\u6ca1\u6709\u66f4\u591a\u6570\u636e", Toast.LENGTH_SHORT).show();
            }
            // The check stops a task that finishes after the list is gone from failing on a null
            // listView.
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    public boolean checkNetworkState(){
        // Stays false when there is no ConnectivityManager or no active network. getActivity()
        // must not be null when this is called.
        boolean flag = false;
        //得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        if(manager!= null && manager.getActiveNetworkInfo()!= null){
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }

    private LocationClient mLocationClient;
    private double longitude = 0.0;
    private double latitude = 0.0;
    public String city_name ="";
    private String lngx;
    private String lngy;
    /**
     *  百度地图 获取经纬度信息
     */
    public void getDeviceLocation() {
        // A new client is made each time the view is created. lngx and lngy hold "0.0" until a fix
        // arrives.
        mLocationClient = new LocationClient(getActivity());
        lngx = Double.toString(longitude);
        lngy = Double.toString(latitude);

        // 注册监听函数
        mLocationClient.registerLocationListener(listenner);
        // 配置定位参数
        setLocationOption();
        // 开启定位
        mLocationClient.start();
    }
    /**
     * 设置定位参数
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(-1);    //（1000为1秒刷新），设置为－1，表示只定位一次（即不刷新）
        option.disableCache(true);  //（true为禁止百度缓存）
        option.setPoiNumber(5);  // 返回的poi数量
        option.setPoiDistance(1000); // poi查询距离
        mLocationClient.setLocOption(option);
    }

    /**
     * Created when the field is set up, so it exists before getDeviceLocation registers it.
     */
    private MyLocationListenner listenner =new MyLocationListenner();
    public class MyLocationListenner implements BDLocationListener {
        // 接收地址 信息返回结果
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix starts no city lookup, so this path then sends no list request.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                System.out.println(" latitude(\u7ecf\u5ea6) ="+latitude+" longitude\uff08\u7eac\u5ea6\uff09 ="+longitude);
                // lngx carries the longitude and lngy the latitude, and both go into the city URL
                // in that order.
                lngx = Double.toString(longitude);
                lngy = Double.toString(latitude);

                jingweiduUrl = MyGetDataHttpUtils.getCityDataByUrl(citymethod, deviceId, lngx, lngy);
                getCityData(jingweiduUrl);
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    public void getCityData(final String url){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Built with the default timeout, unlike the eight-second list request.
                final HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String result = responseInfo.result;
                        System.out.println("\u57ce\u5e02\u5730\u5740\uff1a"+result);

                        JSONObject mJsonObjectAll = null;
                        try {
                            mJsonObjectAll = new JSONObject(result);
                            int resultCode = mJsonObjectAll.getInt("result");
                            System.out.println("1111111111111111111111   str="+resultCode);
                            // Code 1 hands the body to setCityInfo, which requests the list for
                            // that city. Any other code or a bad body requests the list with the
                            // current city_id.
                            if (resultCode == 1) {
                                setCityInfo(result);
                            } else {
                                getHttpData();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            getHttpData();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // With no city known, the list of every city is loaded.
                        getHttpData();
                    }
                });

            }
        }).start();
    }

    private void setCityInfo(String result) {
        if(result!=null && !"".equals(result)){
            jwdInfo = GsonUtils.json2Bean(result, CityJWDInfo.class);
            // The next list request filters by this city_id, and the title's right side shows the
            // city name with a drop-down icon.
            city_name = jwdInfo.city_name;
            city_id = jwdInfo.city_id;
            System.out.println(" 2222222222222222  city_id="+city_id);
            getHttpData();
            titleBuilder.setRightText(city_name, R.drawable.pull_down_list);
        }

    }

}
