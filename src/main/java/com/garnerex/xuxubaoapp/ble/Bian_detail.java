/*
 * Shows a fixed help list: twelve short texts, one per stool type, fed through a stock
 * ArrayAdapter into a ListView below a title bar whose back arrow closes the screen.
 */
package com.garnerex.xuxubaoapp.ble;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import asww.utils.TitleBuilder;
import asww.xuxubao.R;

/**
 * 便便说明：列出记录对话框里可选的十二种便便（与 XuXuBaoInFoActivity.bianStyles 同序），各附一句说明。
 */
public class Bian_detail extends Activity {

	private ListView lv_bian_detail;
	/**
	 * The nth text explains the nth choice, so adding a type means adding a line at the same
	 * position in both arrays.
	 */
	String[] bianDetail = { "正常：金黄色或黄色，软膏状，均匀",
			"奶瓣便：带白色奶瓣，多为奶量偏多或消化不完全",
			"豆腐渣便：呈豆腐渣样，可能是霉菌感染，请就医",
			"绿色稀便：绿色且稀，常见于饥饿或腹部着凉",
			"泡沫状便：多泡沫，常因糖分偏多或消化不良",
			"水便分离：水多粪少，注意腹泻，及时补水",
			"黑色便：可能是上消化道出血或服用铁剂，请就医",
			"油性便：便中带油，多为脂肪消化不良",
			"臭鸡蛋便：有臭鸡蛋味，多为蛋白质消化不良",
			"灰白便：灰白色，警惕胆道问题，请及时就医",
			"淘米水样便：似淘米水，警惕肠道感染，请立即就医",
			"血便：便中带血，请及时就医" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bian_detail);
		new TitleBuilder(this).setTitleText("便便说明").setLeftImage(R.drawable.back)
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		lv_bian_detail = (ListView) findViewById(R.id.lv_bian_detail);
		lv_bian_detail.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, bianDetail));
	}
}
