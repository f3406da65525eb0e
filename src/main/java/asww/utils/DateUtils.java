/*
 * Shows a date-picker dialog with three NumberPickers for year, month and day, and sends the
 * chosen date to the server. The value-change listeners keep yearText, monthText and dayText in
 * step with the pickers, and they cap the day picker by the month and the leap-year rule.
 * Confirming writes "y-m-d" into the caller's TextView and builds a zero-padded yyyyMMdd value. It
 * then requests a URL from ZwhHttpUtils.getUserInfo and hands it to getHttpData, which sends it on
 * a new thread. Each dateShow call creates a fresh Dialog and rebinds all the view fields.
 */
package asww.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asww.httpconfig.ZwhHttpUtils;
import asww.xuxubao.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DateUtils {
	// 当前日期年月日
		private int year;
		/**
		 * Month is 1-based, the same numbering np2 uses (1 to 12).
		 */
		private int month;
		private int day;
		private Button bt;
		private Activity activity;
		private String yearText;
		private String monthText;
		private String dayText;
		/**
		 * Only stores the starting values. No view exists until dateShow runs.
		 */
		public DateUtils(Activity activity, int year,int month,int day){
			this.activity = activity;
			this.year = year;
			this.month = month;
			this.day = day;
		}
		private TextView tv_year;
		private TextView tv_month;
		private TextView tv_day;
		private RelativeLayout rl_yes;
		private RelativeLayout rl_no;
		private NumberPicker np1;
		private NumberPicker np2;
		private NumberPicker np3;
		  private Dialog dialog; 
		/**
		 * textView receives the chosen date only when the dialog is confirmed.
		 */
		public void dateShow(final TextView textView) {
			dialog = new Dialog(activity);
			// On Android a window feature must be requested before content is set, so this call
			// has to stay ahead of setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			Window window = dialog.getWindow();
			window.setContentView(R.layout.date_dialog);
			tv_year = (TextView) window.findViewById(R.id.tv_year);
			tv_month = (TextView) window.findViewById(R.id.tv_month);
			tv_day = (TextView) window.findViewById(R.id.tv_day);
			rl_yes = (RelativeLayout) window.findViewById(R.id.rl_yes);
			rl_no = (RelativeLayout) window.findViewById(R.id.rl_no);
			np1 = (NumberPicker) window.findViewById(R.id.np1);
			np2 = (NumberPicker) window.findViewById(R.id.np2);
			np3 = (NumberPicker) window.findViewById(R.id.np3);
			// yearText..dayText hold the current choice as text. The value-change listeners update them;
			// the year and month listeners reread the day, which the picker clamps when the month
			// shrinks, and so does the confirm handler.
			yearText = year+"";
			monthText = month+"";
			dayText = day+"";
			tv_year.setText(yearText+"年");
			tv_month.setText(monthText+"月");
			tv_day.setText(dayText+"日");
			
			// Ranges are set before setValue so the initial value falls inside them. Years run
			// from 1999 to the current year, months are 1-based.
			np1.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
			np1.setMinValue(1999);
			np1.setValue(year);
			np2.setMaxValue(12);
			np2.setMinValue(1);
			np2.setValue(month);
			np3.setMaxValue(31);
			np3.setMinValue(1);
			np3.setValue(day);
			
			// month2 and day2 are fields of this listener and are overwritten on every click.
			rl_yes.setOnClickListener(new View.OnClickListener() {
				private String month2;
				private String day2;

				@Override
				public void onClick(View v) {
					dayText = np3.getValue()+"";
					System.out.println(yearText+"年"+monthText+"月"+dayText+"日");
					// Shown unpadded. For example, month 3 and day 7 display as "Y-3-7" but are
					// sent as "Y0307".
					String birthday=yearText+"-"+monthText+"-"+dayText;
					textView.setText(birthday);
					
					int month = Integer.parseInt(monthText);
					int day = Integer.parseInt(dayText);
					// 月和日补零，组成 yyyyMMdd
					if (month<10) {
						month2 = "0"+month;
					}else {
						month2=monthText;
					}
					if (day<10) {
						day2 = "0"+day;
					}else {
						day2=dayText;
					}
					String birthday2=yearText+month2+day2;
					System.out.println(birthday2);
					
					// Uses "4545" as the device id when none is stored, and an empty user id when
					// none is stored.
					String deviceid = SharedPreferencesUitls.getString(activity,"deviceId","4545");
					String muser_id = SharedPreferencesUitls.getString(activity,"muser_id","");
					// Passes birthday2 with the method name "xty.updateuserinfonew.get" and two
					// empty strings as the last arguments.
					String path = ZwhHttpUtils.getUserInfo(
							deviceid,
							muser_id,
							"xty.updateuserinfonew.get",
							birthday2,
							"",""
								);
					// getHttpData only starts a thread and returns, so the dialog closes without
					// waiting for the response.
					getHttpData(path);
					dialog.dismiss();
				}
			});
			
			// Cancelling leaves the TextView unchanged and sends nothing.
			rl_no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
				}
			});
			
			// A new year can change February's length. For example, with month 2 and day 29 chosen
			// in a leap year, moving to a non-leap year sets the max to 28 and the picker drops
			// the day to 28.
			np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
					 yearText = np1.getValue()+"";
					tv_year.setText(yearText+"年");
					
					// Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 2000
					// is a leap year and 2100 is not.
					if ((Integer.parseInt(yearText)%4==0&&Integer.parseInt(yearText)%100!=0)||Integer.parseInt(yearText)%400==0) {
						if (monthText.equals("1")||monthText.equals("3")||monthText.equals("5")||monthText.equals("7")||monthText.equals("8")||monthText.equals("10")||monthText.equals("12")) {
							np3.setMaxValue(31);
							np3.setMinValue(1);
							
						}else if (monthText.equals("4")||monthText.equals("6")||monthText.equals("9")||monthText.equals("11")) {
							np3.setMaxValue(30);
							np3.setMinValue(1);
							
						}else {
							np3.setMaxValue(29);
							np3.setMinValue(1);
							
						}
					}else {
						if (monthText.equals("1")||monthText.equals("3")||monthText.equals("5")||monthText.equals("7")||monthText.equals("8")||monthText.equals("10")||monthText.equals("12")) {
							np3.setMaxValue(31);
							np3.setMinValue(1);
							
						}else if (monthText.equals("4")||monthText.equals("6")||monthText.equals("9")||monthText.equals("11")) {
							np3.setMaxValue(30);
							np3.setMinValue(1);
						}else {
							np3.setMaxValue(28);
							np3.setMinValue(1);
						}
						
					}
					dayText = np3.getValue()+"";
					tv_day.setText(dayText+"日");
						
				}
			});
			
			np2.setMaxValue(12);
			np2.setMinValue(1);
			// Only February looks at the year. The 31-day and 30-day months use fixed limits.
			np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
					monthText = np2.getValue()+"";
					tv_month.setText(monthText+"月");
					if (monthText.equals("1")||monthText.equals("3")||monthText.equals("5")||monthText.equals("7")||monthText.equals("8")||monthText.equals("10")||monthText.equals("12")) {
						np3.setMaxValue(31);
						np3.setMinValue(1);
					}else if (monthText.equals("4")||monthText.equals("6")||monthText.equals("9")||monthText.equals("11")) {
						np3.setMaxValue(30);
						np3.setMinValue(1);
					}else {
						// February's length depends on the year currently held in yearText.
						if ((Integer.parseInt(yearText)%4==0&&Integer.parseInt(yearText)%100!=0)||Integer.parseInt(yearText)%400==0) {
							np3.setMaxValue(29);
							np3.setMinValue(1);
						}else {
							np3.setMaxValue(28);
							np3.setMinValue(1);
						}
						
					}
					dayText = np3.getValue()+"";
					tv_day.setText(dayText+"日");
					
				}
			});
			
			// At open the day max stays 31 whatever the starting month, until the year or month
			// picker changes.
			np3.setMaxValue(31);
			np3.setMinValue(1);
			np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				 // Changing the day never alters the limits, so it only refreshes the text.
				 dayText = np3.getValue()+"";
				 tv_day.setText(dayText+"日");
				 
					
				}
			});
			dialog.show();  

		}

		/**
		 * Sends the GET off the UI thread. A toast appears when the JSON "result" is "1" or when the
		 * request fails, and other results are only printed. A missing "message" or "result" key
		 * throws JSONException, which is caught and printed.
		 */
		protected void getHttpData(final String path) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// A new HttpUtils instance is created for each request.
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.GET, path, null, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								// A body that is not a JSON object throws JSONException, which the
								// catch below prints without showing a toast.
								JSONObject jsonObject = new JSONObject(result);
								String msg1 = jsonObject.getString("message");
								String msg2 = jsonObject.getString("result");
								// getString returns a numeric 1 as text, so a number result also
								// matches "1".
								if ("1".equals(msg2)) {
									Toast tost = Toast.makeText(activity, msg1, Toast.LENGTH_SHORT);
									// Placed at the top of the screen, offset 200 pixels down.
									tost.setGravity(Gravity.TOP, 0, 200);
									tost.show();
								}
								System.out.println("msg1------"+msg1+"msg2--------"+msg2);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Shows the same fixed text whatever error or msg was received.
							Toast tost = Toast.makeText(activity, "网络拥挤", Toast.LENGTH_SHORT);
							tost.setGravity(Gravity.TOP, 0, 200);
							tost.show();
						}
					});
				}
			}).start();
			
		}
	
		
		
}
