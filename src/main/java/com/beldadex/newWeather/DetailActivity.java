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
	private String s1,s2,s3,s4,s5,s6,s7,s8,s9;
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_detail);
		topBarFunc = new TopBarFunc(this, "生活指数", null);
		Bundle bundle = getIntent().getExtras();
		list = new ArrayList<DetailBean>();
		findViewById();
		// Without extras, no adapter is set and s1 stays null, but the notice line below still
		// runs.
		if(bundle!=null){
			s1=bundle.getString("index_d");
			s2=bundle.getString("index");
			s3=bundle.getString("index_ag");
			s4=bundle.getString("index_cl");
			s5=bundle.getString("index_co");
			s6=bundle.getString("index_uv");
			s7=bundle.getString("index_ls");
			s8=bundle.getString("index_xc");
			s9=bundle.getString("index_tr");
			// s1 is not a list row; it only feeds the notice text.
			adapter = new DetailBaseAdapter(this,getSource(s2, s3, s4, s5, s6, s7, s8,s9));
			listview.setAdapter(adapter);
		}
		notice.setText("温馨提示："+s1);
	}
	public void findViewById() {
		notice = (TextView) findViewById(R.id.notice);
		listview = (ListView) findViewById(R.id.listview);
	}
	
	// 构建生活指数列表数据
	public List<DetailBean> getSource(String s2,String s3,String s4,String s5,String s6,String s7,String s8,String s9) {
		
		DetailBean w = new DetailBean();
		w.setId("0");
		w.setName("穿衣指数");
		w.setValue(s2);
		DetailBean w1 = new DetailBean();
		w1.setId("1");
		w1.setName("息斯敏过敏气象指数");
		w1.setValue(s3);
		DetailBean w2 = new DetailBean();
		w2.setId("2");
		w2.setName("晨练指数");
		w2.setValue(s4);
		DetailBean w3 = new DetailBean();
		w3.setId("3");
		w3.setName("舒适度指数");
		w3.setValue(s5);
		DetailBean w4 = new DetailBean();
		w4.setId("4");
		w4.setName("凉晒指数");
		// The values do not follow argument order here: row 4 takes s7, row 5 s9, row 6 s6, row 7
		// s8.
		w4.setValue(s7);
		DetailBean w5 = new DetailBean();
		w5.setId("5");
		w5.setName("旅游指数");
		w5.setValue(s9);
		DetailBean w6 = new DetailBean();
		w6.setId("6");
		w6.setName("紫外线指数");
		w6.setValue(s6);
		DetailBean w7 = new DetailBean();
		w7.setId("7");
		w7.setName("洗车指数");
		w7.setValue(s8);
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
