/*
 * Shows a page of weather index rows. onCreate reads nine strings from the launching intent's
 * extras, getSource turns eight of them into DetailBean rows with ids 0 to 7, and
 * DetailBaseAdapter renders those rows in the list. The ninth string becomes the notice text.
 * findViewById must run before the extras are used, because both the list and the notice are
 * touched afterwards.
 */
package com.beldadex.newWeather;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.activity.BaseActivity;
import com.beldadex.common.TopBarFunc;
import com.beldadex.newWeather.bean.DetailBean;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {
	private TopBarFunc topBarFunc;
	
	private List<DetailBean> list;
	private DetailBaseAdapter adapter;
	private ListView listview;
	private TextView notice;
	/**
	 * Each holds the string stored under its extras key, or null when that key is absent.
	 */
	private String tip,dressingIndex,allergyIndex,exerciseIndex,comfortIndex,uvIndex,dryingIndex,carWashIndex,travelIndex;
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_detail);
		topBarFunc = new TopBarFunc(this, "生活指数", null);
		Bundle bundle = getIntent().getExtras();
		list = new ArrayList<DetailBean>();
		// Binds notice and listview; moving this below the bundle block would make setAdapter and
		// setText act on null fields.
		findViewById();
		// Without extras, no adapter is set and tip stays null, but the notice line below still
		// runs.
		if(bundle!=null){
			tip=bundle.getString("index_d");
			dressingIndex=bundle.getString("index");
			allergyIndex=bundle.getString("index_ag");
			exerciseIndex=bundle.getString("index_cl");
			comfortIndex=bundle.getString("index_co");
			uvIndex=bundle.getString("index_uv");
			dryingIndex=bundle.getString("index_ls");
			carWashIndex=bundle.getString("index_xc");
			travelIndex=bundle.getString("index_tr");
			// tip is not a list row; it only feeds the notice text.
			adapter = new DetailBaseAdapter(this,getSource(dressingIndex, allergyIndex, exerciseIndex, comfortIndex, uvIndex, dryingIndex, carWashIndex,travelIndex));
			listview.setAdapter(adapter);
		}
		// String concatenation turns a null tip into the literal text null after the prefix.
		notice.setText("温馨提示："+tip);
	}
	public void findViewById() {
		notice = (TextView) findViewById(R.id.notice);
		listview = (ListView) findViewById(R.id.listview);
	}
	
	// 构建生活指数列表数据
	public List<DetailBean> getSource(String dressingIndex,String allergyIndex,String exerciseIndex,String comfortIndex,String uvIndex,String dryingIndex,String carWashIndex,String travelIndex) {
		
		// Appends to the shared list field rather than a fresh list, so each call adds eight rows;
		// a second call would give sixteen, more than the adapter's eight colors allow. The
		// adapter parses the ids back to integers to choose each row's icon.
		DetailBean w = new DetailBean();
		w.setId("0");
		w.setName("穿衣指数");
		w.setValue(dressingIndex);
		DetailBean w1 = new DetailBean();
		w1.setId("1");
		w1.setName("息斯敏过敏气象指数");
		w1.setValue(allergyIndex);
		DetailBean w2 = new DetailBean();
		w2.setId("2");
		w2.setName("晨练指数");
		w2.setValue(exerciseIndex);
		DetailBean w3 = new DetailBean();
		w3.setId("3");
		w3.setName("舒适度指数");
		w3.setValue(comfortIndex);
		DetailBean w4 = new DetailBean();
		w4.setId("4");
		w4.setName("凉晒指数");
		// The values do not follow argument order here: row 4 takes dryingIndex, row 5 travelIndex,
		// row 6 uvIndex, row 7 carWashIndex.
		w4.setValue(dryingIndex);
		DetailBean w5 = new DetailBean();
		w5.setId("5");
		w5.setName("旅游指数");
		w5.setValue(travelIndex);
		DetailBean w6 = new DetailBean();
		w6.setId("6");
		w6.setName("紫外线指数");
		w6.setValue(uvIndex);
		DetailBean w7 = new DetailBean();
		w7.setId("7");
		w7.setName("洗车指数");
		w7.setValue(carWashIndex);
		list.add(w);
		list.add(w1);
		list.add(w2);
		list.add(w3);
		list.add(w4);
		list.add(w5);
		list.add(w6);
		list.add(w7);
		return list;
	}
	
}
